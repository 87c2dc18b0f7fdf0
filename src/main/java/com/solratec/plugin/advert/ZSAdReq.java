/*
 * Mutable holder for one ad request as it passes from ZSPluginAdvert, through the server lookup in
 * ZSADHttp, to the chosen network plugin. The caller sets the ad type, activity and callbacks.
 * ZSADHttp fills in identity and advertisePlaceCode from the server reply. onLoad decides whether
 * ZSPluginAdvert.show preloads or shows. String fields start as "" and the reward count as 0, so
 * unset values read as empty rather than null.
 */
package com.solratec.plugin.advert;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSRewardVideoListener;

public class ZSAdReq {
    /**
     * One of "TTRewardVideoAd", "BannerExpressAd" or "InteractionExpressAd", as set by
     * ZSPluginAdvert; ZSADHttp also sends it to the server as advertisePlaceIdentifying.
     */
    private String ADType = "";
    private IZSOpenListenter callback = null;
    /**
     * Filled from the server reply; ZSPluginAdvert.show uses it as the name of the plugin to
     * dispatch to.
     */
    private String identity = "";
    private String advertisePlaceCode = "";
    private String secretKey = "";
    private Activity activity;
    /**
     * Only set for banner requests, by showBanner.
     */
    private FrameLayout expressContainer=null;
    /**
     * Reward name and count are only set by showVideo; a preloaded video request keeps these
     * defaults until then.
     */
    private String rewardName = "";
    private int rewardCount = 0;
    private IZSRewardVideoListener rewardVideoAdListener;
    /**
     * True sends the request to the network plugin's "loadAd", false to its "show"; every cached
     * show path sets it back to false before reuse.
     */
    private boolean onLoad = false;

    public String getADType() {
        return ADType;
    }

    public void setADType(String ADType) {
        this.ADType = ADType;
    }

    public IZSOpenListenter getCallback() {
        return callback;
    }

    public void setCallback(IZSOpenListenter callback) {
        this.callback = callback;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getAdvertisePlaceCode() {
        return advertisePlaceCode;
    }

    public void setAdvertisePlaceCode(String advertisePlaceCode) {
        this.advertisePlaceCode = advertisePlaceCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public FrameLayout getExpressContainer() {
        return expressContainer;
    }

    public void setExpressContainer(FrameLayout expressContainer) {
        this.expressContainer = expressContainer;
    }

    public IZSRewardVideoListener getRewardVideoAdListener() {
        return rewardVideoAdListener;
    }

    public void setRewardVideoAdListener(IZSRewardVideoListener rewardVideoAdListener) {
        this.rewardVideoAdListener = rewardVideoAdListener;
    }

    public boolean isOnLoad() {
        return onLoad;
    }

    public void setOnLoad(boolean onLoad) {
        this.onLoad = onLoad;
    }
}
