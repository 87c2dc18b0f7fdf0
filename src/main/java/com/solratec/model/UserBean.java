/*
 * Holds one account's session and profile: token strings, password, expiry values, third-party
 * login text and profile and binding flags, each with a plain getter and setter. Two reads derive
 * values. getMobile masks the middle digits of the stored number. getLoginValue picks a display
 * identifier from loginType, isFormal, account and mobile. Fields start as empty strings, false or
 * 0, except playerId "-1" and realNameState 1, so a fresh bean returns no nulls until a setter
 * stores one.
 */
package com.solratec.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class UserBean {
    private String tokenType = "";
    private String token = "";
    private String refreshToken = "";
    private String password = "";
    @Expose
    private int loginType = 0; //登录类型
    private long expires_in = 0; //刷新token的时间间隔
    private long expires_end = 0; //token过期时间
    private String loginSdkStr = "";//第三方的字符串
    private String account = "";//账号
    @Expose
    private String openId = "";//用户id
    @Expose
    private String nickName = "";//昵称
    @Expose
    private String mobile = "";//手机号码
    /**
     * Starts as "-1" rather than empty, so a bean that was never given an id reports "-1".
     */
    @Expose
    private String playerId = "-1";//用户ID
    @Expose
    private String picture = "";//头像
    @Expose
    private Boolean isFormal = false;//是否是正式还是游客
    @Expose
    private Boolean isBindWechat = false;//是否绑定微信
    @Expose
    private Boolean isBindFacebook = false;//是否绑定faceBook
    @Expose
    private Boolean isBindGoogle = false;//是否绑定google
    @Expose
    private int realNameState = 1;//实名验证状态

    public void setRefreshToken(String mRefreshToken) {
        this.refreshToken = mRefreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setToken(String mToken) {
        this.token = mToken;
    }

    public String getToken() {
        return token;
    }

    public void setTokenType(String mTokenType) {
        this.tokenType = mTokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }


    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Starts from nickName and overrides it by login type. Type 1 keeps nickName for guests and
     * uses account for formal users, switching to mobile only when account is empty and mobile is
     * not. Types 2 and 4 use mobile. For example, type 1, formal, account "" and mobile
     * "13812345678" give "13812345678", unmasked because the field is read directly. Type 3 gives
     * nickName.
     */
    public String getLoginValue() {
        String string = nickName;
        int loginType = this.loginType;
        if (loginType == 1) {
            if (isFormal) {
                // An empty account with an empty mobile does not reach this branch, so it returns
                // the empty account rather than nickName.
                if (TextUtils.isEmpty(account) && !TextUtils.isEmpty(mobile)) {
                    string = mobile;
                    return string;
                }
                string = account;
            }
        } else if (loginType == 2 || loginType == 4) {
            // Reads the raw field, so these types get the full number, even if it is empty.
            string = mobile;
        }
        return string;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 昵称
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 手机号码
     **/
    public String getMobile() {
        //正则表达式、匹配手机号、隐藏中间四位
        return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Stores the number as given. Masking happens only when getMobile reads it, so "13812345678"
     * is kept here and returned there as "138****5678".
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getIsFormal() {
        return isFormal;
    }

    public void setIsFormal(Boolean mIsFormal) {
        this.isFormal = mIsFormal;
    }

    /**
     * 实名验证状态
     */
    public int getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(int realNameState) {
        this.realNameState = realNameState;
    }

    public String getLoginSdkStr() {
        return loginSdkStr;
    }

    public void setLoginSdkStr(String mLoginSdkStr) {
        this.loginSdkStr = mLoginSdkStr;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String mPassword) {
        this.password = mPassword;
    }

    public Boolean getIsBindWechat() {
        return isBindWechat;
    }

    public void setIsBindWechat(Boolean isBindWechat) {
        this.isBindWechat = isBindWechat;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public long getExpires_end() {
        return expires_end;
    }

    public void setExpires_end(long expires_end) {
        this.expires_end = expires_end;
    }

    public Boolean getIsBindFacebook() {
        return isBindFacebook;
    }

    public void setIsBindFacebook(Boolean isBindFacebook) {
        this.isBindFacebook = isBindFacebook;
    }

    public Boolean getIsBindGoogle() {
        return isBindGoogle;
    }

    public void setIsBindGoogle(Boolean isBindGoogle) {
        this.isBindGoogle = isBindGoogle;
    }
}
