/*
 * Holds process-wide SDK state in one lazily created singleton: app credentials, the package code,
 * login status with its open id and token, payment app ids, a debug flag and a server type. The
 * fields are plain getters and setters with no locking. Strings start as "", so callers see empty
 * rather than null until something is set. Two values are derived: the channel code from the
 * package code, and the logged-in user looked up through ZSUserBeanMgr by the stored open id.
 */
package com.solratec.zscommon;

import android.text.TextUtils;

import com.solratec.model.UserBean;

/**
 * 程序数据缓存类
 */
public class ZSDataCache {

    private String appScret = "";
    private String appKey = "";
    private String platformPublicKey = "";
    private boolean loginStatus = false;
    private String loginOpenId = "";
    private String accessToken = "";
    private String tokenType = "";
    private String packageCode = "";
    private String wxAppId = "";
    private String alipayAppId = "";
    private boolean debugMode = false;
    /**
     * The only field that starts non-empty.
     */
    private String serverType = "ww";

    /**
     * Package-private, so other classes in com.solratec.zscommon can reach it without getInstance.
     */
    static ZSDataCache sZsDataCache;

    private ZSDataCache() {

    }

    /**
     * Double-checked creation: the unlocked test skips locking once the instance exists, and the
     * test inside the lock keeps two threads from each creating one.
     */
    public static ZSDataCache getInstance() {
        if (null == sZsDataCache) {
            synchronized (ZSDataCache.class) {
                if (null == sZsDataCache) {
                    sZsDataCache = new ZSDataCache();
                }
            }
        }

        return sZsDataCache;
    }


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    /**
     * The channel code is the package code minus its last three characters; for example
     * "ab1234001" gives "ab1234", and a code of three characters or fewer gives "".
     */
    public String getChannelCode() {
        String channelCode = "";
        String packageCode = getPackageCode();
        // packageCode must not be null here, because length() is called on it directly.
        if (packageCode.length() > 3) {
            channelCode = packageCode.substring(0, packageCode.length() - 3);
        }
        return channelCode;
    }


    public String getAppScret() {
        return appScret;
    }

    public void setAppScret(String appScret) {
        this.appScret = appScret;
    }


    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getAlipayAppId() {
        return alipayAppId;
    }

    public void setAlipayAppId(String alipayAppId) {
        this.alipayAppId = alipayAppId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getLoginOpenId() {
        return loginOpenId;
    }

    /**
     * Returns null when no open id is stored, when ZSUserBeanMgr has no account for it, or when
     * that account's own open id differs; only an exact match is returned.
     */
    public UserBean getLoginUser() {
        if(TextUtils.isEmpty(loginOpenId))
            return null;

        UserBean user = ZSUserBeanMgr.getInstance().getAccount(loginOpenId);
        if(user != null && user.getOpenId().equals(loginOpenId))
            return user;
        return null;
    }

    public void setLoginOpenId(String loginOpenId) {
        this.loginOpenId = loginOpenId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getPlatformPublicKey() {
        return platformPublicKey;
    }

    public void setPlatformPublicKey(String platformPublicKey) {
        this.platformPublicKey = platformPublicKey;
    }
}
