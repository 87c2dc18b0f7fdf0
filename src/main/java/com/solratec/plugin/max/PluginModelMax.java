/*
 * Adapts AppLovin MAX ads to the plugin interface. Config supplies an app key, the activity hook
 * starts the SDK, and loadAd and show route each request by its ad type string to a Video or
 * Interstitial helper created on first use. Both entry points apply the same gates in order: SDK
 * initialised, user logged in per ZSDataCache, and a non-null activity. The first failing check is
 * reported through the request's callback. Banner requests are rejected with ERR_SHOW_ADVERT_FAIL,
 * and onDestroy drops both helpers so the next request creates fresh ones.
 */
package com.solratec.plugin.max;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.plugin.BasePlugModel;
import com.solratec.plugin.advert.ZSAdReq;
import com.solratec.zscommon.ZSDataCache;

import org.json.JSONObject;

public class PluginModelMax extends BasePlugModel {
    private boolean mInitSuccess = false;
    /**
     * Both this flag and mInitSuccess must be true for loadAd or show to go ahead.
     */
    private boolean mInitAdSuccess = false;
    private Video mVedio;
    private Interstitial mInterstitial;
    /**
     * Read from the config key appKey; when it is missing or empty, initActivity returns early,
     * both init flags stay false, and every ad request fails with ERR_PLUGIN_INIT_FAIL.
     */
    private String mAppKey;

    public PluginModelMax(String modelType) {
        super(modelType);
    }

    @Override
    protected void setFunctionMap() {
        functionMap.put("show", new Class[]{ZSAdReq.class});
        functionMap.put("loadAd", new Class[]{ZSAdReq.class});
    }

    @Override
    protected void parseData(JSONObject data) {
        mAppKey = data.optString("appKey");
        logi("data config mAppKey : " + mAppKey);
    }

    @Override
    public void initActivity(Activity activity) {
        this.mActivity = activity;

        if (TextUtils.isEmpty(mAppKey)) {
            return;
        }
        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // The mediation provider is set before initializeSdk is called.
        sdk.setMediationProvider("max");

        // Initialisation completes asynchronously. mInitSuccess is set right away, but
        // mInitAdSuccess only in the callback, so requests made before it fires fail.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                logi("initializeSdk ok");
                mInitAdSuccess = true;
            }
        });

        mInitSuccess = true;
    }

    @Override
    public void initApplication(Application app, JSONObject jsonData) {
        parseData(jsonData);
    }

    public void loadAd(ZSAdReq AdReq) {
        IZSOpenListenter callback = AdReq.getCallback();
        // Checks run in a fixed order: init, then login, then activity. For example, with the SDK
        // ready but the user logged out, the caller gets ERR_UNLOGIN even if the activity is also
        // null.
        if (!mInitSuccess || !mInitAdSuccess) {
            callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
            return;
        }

        if (!ZSDataCache.getInstance().isLoginStatus()) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        if (AdReq.getActivity() == null) {
            callback.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
            return;
        }

        // Type strings are compared exactly; any other value, including null, matches no branch,
        // and the callback is never called.
        if ("BannerExpressAd".equals(AdReq.getADType())) {
            loadBanner(AdReq);
        } else if ("TTRewardVideoAd".equals(AdReq.getADType())) {
            loadVideo(AdReq);
        } else if ("InteractionExpressAd".equals(AdReq.getADType())) {
            loadInteraction(AdReq);
        }
    }

    public void show(ZSAdReq AdReq) {
        IZSOpenListenter callback = AdReq.getCallback();
        // Applies the same gates in the same order as loadAd, so a show request fails for the same
        // reasons a load would.
        if (!mInitSuccess || !mInitAdSuccess) {
            callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
            return;
        }

        if (!ZSDataCache.getInstance().isLoginStatus()) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        if (AdReq.getActivity() == null) {
            callback.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
            return;
        }

        if ("BannerExpressAd".equals(AdReq.getADType())) {
            showBanner(AdReq);
        } else if ("TTRewardVideoAd".equals(AdReq.getADType())) {
            showVideo(AdReq);
        } else if ("InteractionExpressAd".equals(AdReq.getADType())) {
            showInteraction(AdReq);
        }
    }

    /**
     * The helper is created once and reused, so an ad preloaded through loadVideo is found by a
     * later showVideo on the same instance.
     */
    private void showVideo(ZSAdReq AdReq) {
        if (null == mVedio) {
            mVedio = new Video(this);
        }
        mVedio.show(AdReq);
    }

    private void loadVideo(ZSAdReq AdReq) {
        if (null == mVedio) {
            mVedio = new Video(this);
        }
        mVedio.load(AdReq);
    }

    private void showBanner(ZSAdReq AdReq) {
        IZSOpenListenter callback = AdReq.getCallback();
        loge("max 没有集成banner广告");
        // Banner load and show both end in a show failure, so callers get one error code for
        // either call.
        callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
    }

    private void loadBanner(ZSAdReq AdReq) {
        IZSOpenListenter callback = AdReq.getCallback();
        loge("max 没有集成banner广告");
        callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
    }

    private void showInteraction(ZSAdReq AdReq) {
        if (null == mInterstitial) {
            mInterstitial = new Interstitial(this);
        }
        mInterstitial.show(AdReq);
    }

    private void loadInteraction(ZSAdReq AdReq) {
        if (null == mInterstitial) {
            mInterstitial = new Interstitial(this);
        }
        mInterstitial.load(AdReq);
    }

    @Override
    public void onDestroy(Activity activity) {
        // After this, the next request builds a new helper, so any preloaded ad state is lost.
        if (null != mVedio) {
            mVedio.onDestroy();
            mVedio = null;
        }

        if (null != mInterstitial) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }
    }

    @Override
    public Object callFunction(String funcName, Object... infos) {
        return callFunctionEX(funcName, infos);
    }

}
