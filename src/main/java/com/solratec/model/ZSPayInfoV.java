/*
 * Adds the SDK's app, channel, user and signing fields to the game's ZSPayInfo, so one object
 * serializes as the whole request. Several fields have only setters and are read solely through
 * serialization.
 */
package com.solratec.model;

import com.solratec.opencore.ZSPayInfo;

/**
 * Body of the create-order request: the game's pay request and the fields the SDK adds, serialized by Gson;
 * the field names are the request's JSON keys. device 1 is Android.
 */
public class ZSPayInfoV extends ZSPayInfo {

    /**
     * Under Gson's default settings, String fields left null are omitted from the JSON. Int fields
     * such as isPloy and platformType always appear, as 0 when unset.
     */
    private String appId;
    private String appVersion;
    private String channelSubCode;
    /**
     * Fixed by its initializer and has no setter, so every instance sends the same value.
     */
    private int device = 1;
    private String extInfo;
    private int isPloy;
    private String openId;
    private int platformType;
    private String sign;
    private String signType;
    private String version;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannelSubCode(String channelSubCode) {
        this.channelSubCode = channelSubCode;
    }

    public int getDevice() {
        return device;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getIsPloy() {
        return isPloy;
    }

    public void setIsPloy(int isPloy) {
        this.isPloy = isPloy;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
