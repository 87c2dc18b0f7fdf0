/*
 * Drives one AppLovin MAX interstitial ad, supporting both preloading and showing on demand.
 * load() replaces any existing ad and loads it silently; onAdLoaded then marks it ready and
 * registers the request with the advert plugin. show() displays a ready preloaded ad, or else
 * builds a fresh ad that is shown as soon as it loads. The loadFinishShow flag carries which path
 * was taken into the listener callbacks. The callback field, shared by both paths, gets success
 * when the ad is displayed and failure on load or display errors.
 */
package com.solratec.plugin.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.plugin.ZSPlugin;
import com.solratec.plugin.advert.ZSAdReq;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial implements MaxAdListener {
    private final String Tag = "maxInterstitial";
    private String codeId;
    private ZSAdReq AdReq;
    private IZSOpenListenter callback;
    private Activity activity;
    private MaxInterstitialAd mInterstitialAd;
    private String ADType;
    /**
     * True only between a silent load finishing and the ad being shown or hidden; show() needs it,
     * together with isReady(), to skip reloading.
     */
    private boolean mHadLoad = false;
    /**
     * Set by show() when it must load first, so onAdLoaded shows the ad at once; cleared again by
     * load().
     */
    private boolean loadFinishShow = false;

    /**
     * The plugin argument is not stored.
     */
    public Interstitial(PluginModelMax passAdMax) {

    }

    public void load(ZSAdReq req) {
        ZSLog.info(Tag, "ready load max Interstitial....");
        AdReq = req;
        ADType = AdReq.getADType();
        callback = AdReq.getCallback();
        activity = AdReq.getActivity();
        codeId = AdReq.getAdvertisePlaceCode();
        // Destroys the previous ad before the field is overwritten, so it is released rather than
        // left holding this listener.
        onDestroy();
        mInterstitialAd = new MaxInterstitialAd(codeId, activity);
        //设置广告监听器
        mInterstitialAd.setListener(this);
        //调用load加载广告
        mInterstitialAd.loadAd();
        mHadLoad = false;

        loadFinishShow = false;
    }

    public void show(ZSAdReq req) {
        ZSLog.info(Tag, "ready show max Interstitial....");
        callback = req.getCallback();
        activity = req.getActivity();
        //已经预加载过
        if (mInterstitialAd != null && mHadLoad && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
            mHadLoad = false;
        } else {//未经预加载
            AdReq = req;
            ADType = req.getADType();
            codeId = req.getAdvertisePlaceCode();
            onDestroy();
            mInterstitialAd = new MaxInterstitialAd(codeId, activity);
            //设置广告监听器
            mInterstitialAd.setListener(this);

            loadFinishShow = true;
            //调用load加载广告
            mInterstitialAd.loadAd();
        }
    }

    public void onDestroy() {
        if (null != mInterstitialAd) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdLoaded");
        // If the ad is not ready, nothing happens: it is neither shown nor marked as preloaded.
        if (mInterstitialAd.isReady()) {
            if (loadFinishShow) {
                mInterstitialAd.showAd();
            } else {
                mHadLoad = true;
                // Only a silent load registers its request with the advert plugin; onAdHidden
                // clears that registration again.
                ZSPlugin.getInstance().getPluginAdvert().setInteractionReqLoad(AdReq);
            }
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdDisplayed....");
        // Success is reported when the ad appears on screen, not when it finishes loading.
        callBackLoad();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdHidden....");
        mHadLoad = false;
        ZSPlugin.getInstance().getPluginAdvert().setInteractionReqLoad(null);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdClicked....");
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdLoadFailed...." + maxError.getCode());
        // Load failures on both paths report ERR_SHOW_ADVERT_FAIL to whichever callback was set
        // last.
        if (null != callback) {
            callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        ZSLog.info(Tag, ZSActionType.showInteraction, "onAdDisplayFailed...." + maxError.getCode());
        if (null != callback) {
            callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
        }
    }

    private void callBackLoad() {
        if (null != callback) {
            JSONObject obj = new JSONObject();
            try {
                // plugin, code and type come from the request whose ad is shown: the one passed to
                // load() when preloaded, else the one passed to show().
                obj.put("plugin", AdReq.getIdentity());
                obj.put("code", AdReq.getAdvertisePlaceCode());
                obj.put("type", AdReq.getADType());
                // hasLoad is true when the shown ad came from a preload, and false when show() had
                // to load it first.
                obj.put("hasLoad", !loadFinishShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(obj.toString());
        }
    }

}
