/*
 * Drives AppLovin MAX rewarded video with the same preload or show-on-demand scheme as the
 * interstitial helper. load() silently fetches the rewarded ad for the placement code. show()
 * records the reward details and the game's listener, then displays a ready preloaded ad or loads
 * one that onAdLoaded shows. When the SDK reports a reward, the advert plugin gets a callback with
 * the player's open ID, a transaction ID and the reward name and count; the game's listener is
 * then told. Display reports success through the request callback, and load or display failures
 * report ERR_SHOW_ADVERT_FAIL.
 */
package com.solratec.plugin.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSRewardVideoListener;
import com.solratec.plugin.ZSPlugin;
import com.solratec.plugin.advert.ZSAdReq;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements MaxRewardedAdListener {
    private final String Tag = "maxVideo";
    private MaxRewardedAd mRewardedVideoAd;
    private String codeId;
    private ZSAdReq AdReq;
    private boolean mHadLoad = false;
    /**
     * Set only in show(), so a preloaded ad reports complete, reward and close events to the
     * listener of the request that shows it.
     */
    IZSRewardVideoListener adlistent;
    private IZSOpenListenter callback;
    private Activity activity;
    private String ADType;
    private boolean loadFinishShow = false;
    /**
     * Like rewardCount, set only in show() from the showing request and sent with the reward
     * callback.
     */
    private String rewardName = "";
    private int rewardCount = 0;
    /**
     * Re-read from ZSDataCache on every load and show; the reward callback and transaction ID use
     * it.
     */
    private String openId;

    public Video(PluginModelMax PluginSdkMax) {

    }

    public void load(ZSAdReq req) {
        ZSLog.info(Tag, ZSActionType.showVideo, "ready load max video....");
        AdReq = req;
        callback = req.getCallback();
        activity = req.getActivity();
        openId = ZSDataCache.getInstance().getLoginOpenId();
        ADType = AdReq.getADType();
        codeId = AdReq.getAdvertisePlaceCode();
        // Unlike the interstitial, the current ad is not destroyed first; the ad object is
        // obtained by placement code and this listener is set on it again.
        mRewardedVideoAd = MaxRewardedAd.getInstance(codeId, activity);
        //设置广告监听器
        mRewardedVideoAd.setListener(this);
        mHadLoad = false;
        //调用load加载广告
        mRewardedVideoAd.loadAd();
        loadFinishShow = false;
    }

    public void show(ZSAdReq req) {
        ZSLog.info(Tag, ZSActionType.showVideo, "ready show max Interstitial....");
        callback = req.getCallback();
        activity = req.getActivity();
        openId = ZSDataCache.getInstance().getLoginOpenId();
        // Reward name, count and listener always come from the request that shows the ad, even
        // when another request preloaded it.
        rewardName = req.getRewardName();
        rewardCount = req.getRewardCount();
        ADType = req.getADType();
        adlistent = req.getRewardVideoAdListener();
        codeId = req.getAdvertisePlaceCode();
        //已经预加载过
        if (mRewardedVideoAd != null && mHadLoad && mRewardedVideoAd.isReady()) {
            mRewardedVideoAd.showAd();
            mHadLoad = false;
        } else {
            AdReq = req;
            mRewardedVideoAd = MaxRewardedAd.getInstance(codeId, activity);
            //设置广告监听器
            mRewardedVideoAd.setListener(this);
            //调用load加载广告
            mRewardedVideoAd.loadAd();
            // Set after loadAd is called, so onAdLoaded sees it as true when the load completes
            // and shows the ad instead of registering it.
            loadFinishShow = true;
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onRewardedVideoStarted....");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onRewardedVideoCompleted....");
        if (null != adlistent) {
            adlistent.onComplete();
        }
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onUserRewarded");

        // The transaction ID is the open ID followed by the current milliseconds; for example,
        // open ID "abc" at 12345 ms gives "abc12345", and a null open ID gives "null12345".
        String trans_id = openId + System.currentTimeMillis();
        ZSLog.info(Tag, ZSActionType.showVideo, "发送回调");
        ZSLog.info(Tag, ZSActionType.showVideo, "trans_id:" + trans_id);
        ZSLog.info(Tag, ZSActionType.showVideo, "openId:" + openId);
        // The server-side reward report goes out before the game's listener hears onReward.
        ZSPlugin.getInstance().getPluginAdvert().advertisercallback(openId, trans_id, rewardCount, rewardName, "maxpartner", codeId);
        if (null != adlistent) {
            adlistent.onReward();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdLoaded");
        if (mRewardedVideoAd.isReady()) {
            if (loadFinishShow) {
                mRewardedVideoAd.showAd();
            } else {
                mHadLoad = true;
                // Only a silent load registers its request with the advert plugin; onAdHidden
                // clears it.
                ZSPlugin.getInstance().getPluginAdvert().setRewardReqLoad(AdReq);
            }
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdDisplayed....");
        callBackLoad();
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdHidden....");
        mHadLoad = false;
        // Clearing the flag and the registration means the next show() must load again unless
        // another load() completes first.
        ZSPlugin.getInstance().getPluginAdvert().setRewardReqLoad(null);
        if (null != adlistent) {
            adlistent.onClose();
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdClicked....");
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdLoadFailed...." + maxError.getCode());
        if (null != callback) {
            callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        ZSLog.info(Tag, ZSActionType.showVideo, "onAdDisplayFailed...." + maxError.getCode());
        if (null != callback) {
            callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
        }
    }

    /**
     * Releases the ad and nulls the field, so a later show() takes the load-then-show path.
     */
    public void onDestroy() {
        if (null != mRewardedVideoAd) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
    }

    private void callBackLoad() {
        if (null != callback) {
            JSONObject obj = new JSONObject();
            try {
                // plugin comes from the request whose ad is shown: the one given to load() when
                // preloaded, else the one given to show(). code and type come from the most recent
                // load or show.
                obj.put("plugin", AdReq.getIdentity());
                obj.put("code", codeId);
                obj.put("type", ADType);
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
