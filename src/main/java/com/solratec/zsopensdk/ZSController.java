/*
 * Drives account login, registration, token refresh, account upgrade, password changes and report
 * sending for the SDK through one lazily created singleton. Each public entry point wraps the
 * caller's IZSOpenListenter, builds the request fields, and posts them through ZSHttpUtil with an
 * IZSHttpListenter whose success handler updates the stored UserBean in ZSUserBeanMgr and the
 * session fields in ZSDataCache. Third-party logins first run a ZSPlugin function and pass its
 * token to doLoginOtherSDK. Every successful token exchange then ends in sendGetToken or
 * doRefrshToken, which write the session and call queryAccount to pull the profile. Most methods
 * need an active session in ZSDataCache and fail with ERR_UNLOGIN otherwise, and many failures
 * also trigger reportPlatform with state 4.
 */
package com.solratec.zsopensdk;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.UserBean;
import com.solratec.network.ZSHttpUtil;
import com.solratec.opencore.ZSOpenCore;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.DeviceUtil;
import com.solratec.util.HmacSHA256Util;
import com.solratec.util.IDCardUtil;
import com.solratec.util.IPUtil;
import com.solratec.util.MD5Utils;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.LoginParams;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSLogReportManager;
import com.solratec.zscommon.ZSLoginConfigCache;
import com.solratec.zscommon.ZSUserBeanMgr;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSController {

    private static final String TAG = "ZSController";
    /**
     * Batch id shared by product reports until getProductReportBatchID is asked for a new one;
     * null means none has been made yet.
     */
    private String mProductBatchID;

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static ZSController getInstance() {
        if (sZSController == null) {
            synchronized (ZSController.class) {
                if (sZSController == null) {
                    sZSController = new ZSController();
                }
            }
        }
        return sZSController;
    }

    /**
     * The same instance also serves as the lock in handleQueryAccount.
     */
    private static ZSController sZSController;

    /**
     * Hands back the cached access token while the stored one still has enough life left;
     * otherwise it refreshes through doLoginSwitch, which answers the same listener.
     */
    public void getAccessToken(IZSOpenListenter openListener, ZSActionType actionType) {
        //没有登录
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            // Without a session nothing is refreshed or cleared; the caller only gets ERR_UNLOGIN.
            openListener.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }
        // getLastAccount picks the bean whose lifetime is checked here, while the token handed
        // back comes from ZSDataCache, so both must describe the same session.
        UserBean userBean = ZSUserBeanMgr.getInstance().getLastAccount();

        // Refresh starts once less than a tenth of the token lifetime remains: with expires_in
        // 7,200,000 ms the threshold is 720,000 ms, so a token with 600 s left is refreshed and
        // one with 900 s left is returned as is. An expired token gives a negative remainder and
        // is refreshed too.
        if (userBean != null) {
            //accessToken到期时间
            long tokenExpiresEnd = userBean.getExpires_end();
            //当前时间
            long currentTime = System.currentTimeMillis();
            //accessToken 刷新阈值
            long refreshThreshold = (long) (userBean.getExpires_in() * 0.1);
            LOGI("token有效期 " + userBean.getExpires_in() / 1000 + "秒", actionType);
            LOGI("token有效期剩余" + (tokenExpiresEnd - currentTime) / 1000 + "秒", actionType);
            //过了阈值时间 accessToken 即将过期 需要刷新token
            if (tokenExpiresEnd - currentTime < refreshThreshold) {
                // Refreshes the logged-in open id rather than the bean read above; a visitor
                // account logs in again by account and password, a formal one uses its refresh
                // token.
                doLoginSwitch(ZSDataCache.getInstance().getLoginOpenId(), openListener, actionType);
            } else {
                // All three token fields must be present; if any is empty the session is cleared
                // before failing, so later calls also see the logged-out state.
                if (TextUtils.isEmpty(userBean.getToken())
                        || TextUtils.isEmpty(userBean.getTokenType())
                        || TextUtils.isEmpty(userBean.getRefreshToken())) {
                    doLogout(null);
                    //没有有效的token信息
                    openListener.onFailed(2050018);
                    return;
                }
                //正常返回Token
                openListener.onSuccess(ZSDataCache.getInstance().getAccessToken());
            }
        } else {
            // No stored account at all: the session is cleared and the call fails with 2050018,
            // the code used throughout this class when no usable account or token is found.
            doLogout(null);
            //没有有效的token信息
            openListener.onFailed(2050018);
        }
    }

    /**
     * 获取sesskey之后发送短信验证
     */
    public void sendSms(String mobile, int smsType, int smsProvider, String sesskey, IZSOpenListenter openListener, ZSActionType actionType) {
        // The sesskey obtained beforehand is sent with the mobile number; smsType and smsProvider
        // pass straight through as the type and smsProvider fields.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("sesskey", sesskey);
            jsonParams.put("mobile", mobile);
            // Android's JSONObject.put with a null value removes the key, so the request body
            // carries no imgVerifyCode field at all.
            jsonParams.put("imgVerifyCode", null);
            jsonParams.put("smsProvider", smsProvider);
            jsonParams.put("type", smsType);
            jsonParams.put("packageNo", ZSDataCache.getInstance().getPackageCode());
        } catch (JSONException e) {
            e.printStackTrace();

            LOGE("sendSms:" + e.getMessage(), actionType);

        }

        // The listener is built with 3 and openListener and no override, so the SMS reply is
        // handled entirely by IZSHttpListenter's own logic.
        IZSHttpListenter httpListener = new IZSHttpListenter(3, openListener);
        LOGI("sendSms:" + jsonParams.toString(), actionType);
        ZSHttpUtil.post(URLUtil.getUrlSms(), jsonParams.toString(), httpListener, actionType);
    }

    /**
     * 手机号升级游客账号
     */
    private void doPromoteByMobileMd5(String mobile, String code, String sessKey, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        // Expects password to be an MD5 string already, or empty; bindingType 1 marks a mobile
        // binding, which sendPromote reads back from the same object after the reply.
        LOGI("doPromoteByMobileMd5 [ mobile ]: " + mobile + "[smsCode ]:" + code
                + "[smsKey ]:" + sessKey, actionType);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("bindingType", 1);
            jsonBody.put("mobile", mobile);
            jsonBody.put("smsKey", sessKey);
            jsonBody.put("smsCode", code);
            // An empty password is left out of the body, and sendPromote only overwrites the
            // stored password when this field is present.
            if (!TextUtils.isEmpty(password)) {
                jsonBody.put("password", password);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sendPromote(jsonBody, openListener, actionType);
    }

    /**
     * 手机号升级游客账号
     */
    public void doPromoteByMobile(String mobile, String code, String sessKey, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        // The plain password is hashed with MD5Utils before anything is sent or stored; an empty
        // password stays empty instead of being hashed.
        String MD5Password = "";
        if (!TextUtils.isEmpty(password)) {
            MD5Password = MD5Utils.getMD5Str(password);
        }
        this.doPromoteByMobileMd5(mobile, code, sessKey, MD5Password, openListener, actionType);
    }

    public void doPromoteByGoogle(final IZSOpenListenter callback, final ZSActionType actionType) {
        LOGI("doPromoteByGoogle", actionType);
        // Fails at once with ERR_PLUGIN_INIT_FAIL when the googlelogin plugin cannot run login, so
        // no plugin callback is expected in that case.
        if (!ZSPlugin.getInstance().isSupportPluginFunction("googlelogin", "login")) {
            callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
            return;
        }
        // The plugin receives only a listener; its success string is taken as the Google id token
        // and sent with bindingType 4.
        Object[] params = new Object[] {
            new IZSOpenListenter() {
                @Override
                public void onSuccess(String result) {
                    LOGI("login google success", actionType);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("bindingType", 4);
                        params.put("googleIdToken", result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    sendPromote(params, callback, actionType);
                }

                @Override
                public void onFailed(int code) {
                    LOGE("login google fail, errorcode :" + code, actionType);
                    // Plugin failures reach the caller with the plugin's own code, unchanged.
                    callback.onFailed(code);
                }
            }
        };
        ZSPlugin.getInstance().callFunction("googlelogin", "login", params);
    }

    public void doPromoteByFaceBook(String permissions, final IZSOpenListenter callback, final ZSActionType actionType) {
        LOGI("doPromoteByFaceBook", actionType);
        // The Facebook token from the plugin is sent to sendPromote with bindingType 3.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            @Override
            public void onSuccess(String result) {
                LOGI("login facebook success", actionType);
                JSONObject params = new JSONObject();
                try {
                    params.put("bindingType", 3);
                    params.put("facebookToken", result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sendPromote(params, callback, actionType);
            }

            @Override
            public void onFailed(int code) {
                LOGE("login facebook fail, errorcode :" + code, actionType);
                callback.onFailed(code);
            }
        };

        if (ZSPlugin.getInstance().isSupportPluginFunction("facebook", "login")) {
            // An empty permission string falls back to public_profile before the plugin call;
            // doLoginFaceBook does not apply this default.
            permissions = TextUtils.isEmpty(permissions) ? "public_profile" : permissions;
            Object[] params = new Object[] {
                permissions, loginListener
            };
            ZSPlugin.getInstance().callFunction("facebook", "login", params);
        } else {
            // Without the plugin the failure still goes through loginListener, so both the error
            // log and the caller's onFailed happen.
            loginListener.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
        }
    }

    public void doPromoteByWX(final IZSOpenListenter callback, final ZSActionType actionType) {
        LOGI("doPromoteByWX", actionType);
        // The plugin's authorization code is sent to sendPromote as code with bindingType 2.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            @Override
            public void onSuccess(String code) {
                LOGI("login weixin success", actionType);
                JSONObject params = new JSONObject();
                try {
                    params.put("bindingType", 2);
                    params.put("code", code);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sendPromote(params, callback, actionType);
            }

            @Override
            public void onFailed(int code) {
                LOGE("login weixin fail, errorcode :" + code, actionType);
                callback.onFailed(code);
            }
        };

        Object[] params = new Object[] {
            loginListener
        };

        if (ZSPlugin.getInstance().isSupportPluginFunction("wechat", "login")) {
            ZSPlugin.getInstance().callFunction("wechat", "login", params);
        } else {
            // A missing wechat plugin fails with ERR_WX_INIT_FAIL rather than
            // ERR_PLUGIN_INIT_FAIL.
            loginListener.onFailed(ZSCodeConstants.ERR_WX_INIT_FAIL);
        }
    }

    private void sendPromote(final JSONObject refObject, final IZSOpenListenter openListener, final ZSActionType actionType) {
        // Upgrading requires an active session; unlike most methods here, a null listener is
        // tolerated on this early failure.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            if (openListener != null) {
                openListener.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            }
            return;
        }

        final String refParam = refObject.toString();
        // The open id is captured now so the success handler updates the account that made the
        // request even if the session changes before the reply.
        final String openId = ZSDataCache.getInstance().getLoginOpenId();
        LOGI("sendPromote: " + refParam, actionType);

        // On success the local UserBean is rewritten to match the new binding straight away, and
        // queryAccount is still called afterwards to replace it with the server's data.
        IZSHttpListenter httpListener = new IZSHttpListenter(7, openListener) {
            @Override
            public void doSuccessCall(JSONObject jsonObject) {
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);

                // isFormal is read before it is forced to true, so the login type changes only
                // when a visitor account is upgraded; an already formal account keeps its login
                // type when it just gains another binding.
                boolean isFormal = userBean.getIsFormal();
                userBean.setIsFormal(true);

                // This is the MD5 string put in by doPromoteByMobileMd5; optString returns an
                // empty string when the field is absent, leaving the stored password untouched.
                String password = refObject.optString("password");
                if (!TextUtils.isEmpty(password)) {
                    userBean.setPassword(password);
                }

                // Mobile binding also makes the mobile number the account name, and a visitor
                // becomes login type 2, the same type doLoginMobile saves.
                if (refObject.optInt("bindingType") == 1) {
                    String mobile = refObject.optString("mobile");
                    userBean.setMobile(mobile);
                    userBean.setAccount(mobile);
                    if (!isFormal) {
                        userBean.setLoginType(2);
                    }
                } else if (refObject.optInt("bindingType") == 2) {
                    // bindingType 2, 3 and 4 each set their own bind flag and move a visitor to
                    // login type 3, the type doLoginOtherSDK saves for third-party logins.
                    userBean.setIsBindWechat(true);
                    if (!isFormal) {
                        userBean.setLoginType(3);
                    }
                } else if (refObject.optInt("bindingType") == 3) {
                    userBean.setIsBindFacebook(true);
                    if (!isFormal) {
                        userBean.setLoginType(3);
                    }
                } else if (refObject.optInt("bindingType") == 4) {
                    userBean.setIsBindGoogle(true);
                    if (!isFormal) {
                        userBean.setLoginType(3);
                    }
                }

                // Saved before the caller is told, so a caller reading account info from its
                // success callback sees the upgraded state.
                ZSUserBeanMgr.getInstance().saveParam();
                mCallBack.onSuccess("");
                // Runs with no listener and overwrites the fields set above with the server's view
                // once it returns.
                queryAccount(null, actionType);

            }
        };

        ZSHttpUtil.post(URLUtil.getUrlBinding(), refParam, httpListener, actionType);
    }

    /**
     * 从服务器重新查询帐号信息
     *
     * @param callback
     */

    public void queryAccount(IZSOpenListenter callback, final ZSActionType actionType) {
        // Fetches the profile of the current session and merges it into the stored UserBean; the
        // caller receives the bean as JSON from userBeanToJson.
        LOGI("queryAccount ", actionType);
        // A null callback is replaced by one that ignores everything, which lets token and binding
        // flows fire this refresh without caring how it ends.
        if (null == callback) {
            callback = new IZSOpenListenter() {
                public void onSuccess(String key) {
                }

                public void onFailed(int errorCode) {
                }
            };
        }
        // Captured before the request so handleQueryAccount can tell whether the session still
        // belongs to the same user when the reply arrives.
        final String openId = ZSDataCache.getInstance().getLoginOpenId();
        if (!ZSDataCache.getInstance().isLoginStatus() || TextUtils.isEmpty(openId)) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }
        // doSuccessCall passes this listener along so a parse error can be reported through its
        // failure path.
        IZSHttpListenter httpListener = new IZSHttpListenter(2, callback) {

            @Override
            public void doSuccessCall(JSONObject result) {
                handleQueryAccount(result, this, mCallBack, openId);
            }

        };
        ZSHttpUtil.get(URLUtil.getUrlQueryPlayer(), httpListener, actionType);
    }

    /**
     * Locks on the singleton so two overlapping profile replies do not interleave their writes to
     * the same UserBean and its save.
     */
    private void handleQueryAccount(JSONObject result, IZSHttpListenter httpListener, IZSOpenListenter callback, String openId) {
        synchronized (sZSController) {
            try {
                //收到信息验证下 openId是否是 当前用户
                if (openId.equals(ZSDataCache.getInstance().getLoginOpenId())) {
                    // data is a nested JSON object sent as a string, hence getString followed by a
                    // second parse; a missing or non-JSON data field lands in the catch.
                    JSONObject jsonObject = new JSONObject(result.getString("data"));
                    UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                    // Every field is overwritten: optString gives an empty string and the bind
                    // flags give false when the reply lacks them, so a missing field clears the
                    // local value.
                    userBean.setNickName(jsonObject.optString("nickname"));
                    userBean.setMobile(jsonObject.optString("mobile", ""));
                    userBean.setPlayerId(jsonObject.optString("playerId"));
                    userBean.setPicture(jsonObject.optString("picture"));
                    userBean.setIsFormal(jsonObject.optBoolean("isFormal"));
                    userBean.setRealNameState(jsonObject.optInt("realNameState"));
                    userBean.setIsBindWechat(jsonObject.optBoolean("isBindWechat", false));
                    userBean.setIsBindFacebook(jsonObject.optBoolean("isBindFacebook", false));
                    userBean.setIsBindGoogle(jsonObject.optBoolean("isBindGoogle", false));

                    LOGI("收到账号信息", httpListener.getActionType());

                    // The bean is saved before the callback, so stored and reported data match.
                    ZSUserBeanMgr.getInstance().saveParam();

                    callback.onSuccess(ZSUserBeanMgr.getInstance().userBeanToJson(userBean));
                } else {
                    // The session moved to another user while the request was in flight, so the
                    // reply is dropped and the caller gets ERR_UNLOGIN.
                    callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures go through the http listener rather than straight to the
                // callback, so its own failure handling runs.
                httpListener.onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
            }
        }

    }

    /**
     * 接 口 名:doRegiestMobile
     * 描       述:手机号注册
     */
    public void doRegiestMobile(String mobile, String code, String randomNum, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        // Same MD5 rule as doPromoteByMobile: the hash is what is sent and what is later stored as
        // the account password.
        String MD5Password = "";
        if (!TextUtils.isEmpty(password)) {
            MD5Password = MD5Utils.getMD5Str(password);
        }
        this.doRegiestMobileMd5(mobile, code, randomNum, MD5Password, openListener, actionType);
    }

    public void doRegiestMobileMd5(String mobile, String code, String randomNum, String password, final IZSOpenListenter scallback, final ZSActionType actionType) {

        // Registers with type 2 on top of LoginParams' common fields, and sendRegist then logs
        // straight in with the returned credentials, so success means a logged-in session rather
        // than just a created account.
        LOGI("doRegiestMobile  [ mobile ] :" + mobile, actionType);
        // Failures are also reported as platform node 1001 with state 4, after the caller has been
        // told.
        IZSOpenListenter registListener = new IZSOpenListenter() {

            public void onSuccess(String key) {

                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {

                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(1001, 4, String.valueOf(errorCode), actionType);
            }
        };
        try {
            JSONObject jsonParams = LoginParams.getRegistParams(actionType);
            jsonParams.put("type", 2);

            JSONObject jsonPayLoad = new JSONObject();
            jsonPayLoad.put("mobile", mobile);
            jsonPayLoad.put("smsKey", randomNum);
            jsonPayLoad.put("smsCode", code);
            jsonPayLoad.put("password", password);
            // The mobile, SMS key, code and hashed password travel inside a nested payload object,
            // not at the top level.
            jsonParams.put("payload", jsonPayLoad);
            sendRegist(jsonParams.toString(), registListener, jsonParams, actionType);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON building error never reaches the network; it fails with
            // ERR_PARAMETER_ABNORMAL through registListener, so the report is still sent.
            registListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        }
    }

    /**
     * 接 口 名:doRegistAccount
     * 描       述:账号注册
     */
    public void doRegistAccount(final String account, final String password, IZSOpenListenter openListener, ZSActionType actionType) {
        String MD5Password = "";
        if (!TextUtils.isEmpty(password)) {
            MD5Password = MD5Utils.getMD5Str(password);
        }
        this.doRegistAccountMd5(account, MD5Password, openListener, actionType);
    }

    private void doRegistAccountMd5(final String account, final String password, final IZSOpenListenter scallback, final ZSActionType actionType) {
        // Account registration uses type 4 and an empty picture; like the mobile path it ends in
        // an automatic login inside sendRegist, and failures report node 1002.
        LOGI("doRegistAccount  [ account ] :" + account, actionType);
        IZSOpenListenter registListener = new IZSOpenListenter() {

            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(1002, 4, String.valueOf(errorCode), actionType);
            }
        };

        try {
            JSONObject jsonParams = LoginParams.getRegistParams(actionType);
            jsonParams.put("type", 4);
            JSONObject jsonPayLoad = new JSONObject();
            jsonPayLoad.put("account", account);
            jsonPayLoad.put("password", password);
            jsonPayLoad.put("picture", "");
            jsonParams.put("payload", jsonPayLoad);
            sendRegist(jsonParams.toString(), registListener, jsonParams, actionType);
        } catch (JSONException e) {
            e.printStackTrace();
            registListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        }
    }

    public void doLoginMobile(final String mobile, String code, String randomNum, final IZSOpenListenter openListener, final ZSActionType actionType) {
        // SMS login sends grant_type smscode with type 1 to the token endpoint through
        // sendGetToken; failures report node 2000.
        LOGI("doLoginMobile  [ mobile ] :" + mobile, actionType);

        final IZSOpenListenter callback = new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {
                openListener.onSuccess(key);
            }

            @Override
            public void onFailed(int errorCode) {
                openListener.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(2000, 4, String.valueOf(errorCode), actionType);
            }
        };

        // LoginParams supplies the shared login fields, and the puts below add to them or replace
        // same-named entries.
        HashMap<String, Object> loginMaps = LoginParams.getLoginMaps(actionType);
        try {
            loginMaps.put("mobile", mobile);
            loginMaps.put("smsKey", randomNum);
            loginMaps.put("smsCode", code);
            loginMaps.put("grant_type", "smscode");
            loginMaps.put("type", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGE("doLoginMobile Exception: " + ex.getMessage(), actionType);
            callback.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
        }
        // sendGetToken has already stored the token and set the session open id before calling
        // this handler, which is why the open id is read from ZSDataCache here.
        sendGetToken(loginMaps, new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {

                final String openId = ZSDataCache.getInstance().getLoginOpenId();
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                // Login type 2 and the mobile number are saved before the caller is told, so
                // account info read in its callback already shows them.
                userBean.setLoginType(2);
                userBean.setMobile(mobile);
                LOGI("save login type mobile", actionType);
                ZSUserBeanMgr.getInstance().saveParam();

                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        }, actionType);
    }

    /**
     * 接 口 名:doLoginAccount
     * 描       述:账号密码登陆
     *
     * @param account
     * @param password
     * @param openListener
     */
    public void doLoginAccount(String account, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        // Hashes a non-empty password with MD5Utils; the hash is both sent and stored.
        String MD5Password = "";
        if (!TextUtils.isEmpty(password)) {
            MD5Password = MD5Utils.getMD5Str(password);
        }
        this.doLoginAccountMd5(account, MD5Password, openListener, actionType);

    }

    /**
     * This overload and the next fill in the extra arguments: the next one passes a null object
     * and isDeviceLogin false.
     */
    private void doLoginAccountMd5(String account, String password, IZSOpenListenter scallback, ZSActionType actionType) {
        this.doLoginAccountMd5(account, password, scallback, null, actionType);
    }

    /**
     * Continues with a null object and isDeviceLogin false; sendRegist calls the six-argument
     * overload directly when it needs both.
     */
    private void doLoginAccountMd5(String account, String password, final IZSOpenListenter scallback, final JSONObject obj, final ZSActionType actionType) {
        this.doLoginAccountMd5(account, password, scallback, null, false, actionType);
    }

    /**
     * Password login sends grant_type openplatformpwd with type 2 and the isDeviceLogin flag;
     * password must already be in MD5 form, because that same string is stored and reused by
     * doLoginSwitch for visitor accounts.
     */
    private void doLoginAccountMd5(final String account, final String password, final IZSOpenListenter scallback, final JSONObject obj, final boolean isDeviceLogin, final ZSActionType actionType) {
        LOGI("doLoginAccount  [ account ] : " + account, actionType);

        final IZSOpenListenter callback = new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            @Override
            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);
                // Failures report node 2002, the same node used by the refresh, local and switch
                // login paths.
                ZSController.getInstance().reportPlatform(2002, 4, String.valueOf(errorCode), actionType);
            }
        };

        HashMap<String, Object> loginMaps = LoginParams.getLoginMaps(actionType);
        try {
            loginMaps.put("account", account);
            loginMaps.put("password", password);
            loginMaps.put("grant_type", "openplatformpwd");
            loginMaps.put("type", "2");
            loginMaps.put("isDeviceLogin", isDeviceLogin);
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGE("doLoginAccount Exception: " + ex.getMessage(), actionType);
            callback.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);

            return;
        }
        sendGetToken(loginMaps, new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {
                final String openId = ZSDataCache.getInstance().getLoginOpenId();
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                // The account and password just used are stored, so a visitor can be logged in
                // again later without user input.
                userBean.setAccount(account);
                userBean.setPassword(password);
                userBean.setLoginType(1);

                LOGI("save login type", actionType);

                // After a mobile registration (type 2) the login type becomes 2, and the mobile
                // and password are copied from the registration object, which sendRegist updated
                // with the server-issued password.
                if (null != obj) {
                    if (obj.optInt("type") == 2) {
                        userBean.setLoginType(2);
                        userBean.setMobile(obj.optString("mobile"));
                        userBean.setPassword(obj.optString("password"));
                    }
                }
                ZSUserBeanMgr.getInstance().saveParam();
                callback.onSuccess(key);

            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        }, actionType);
    }

    /**
     * 接 口 名:doLoginOtherSDK
     * 描       述:第三方登陆
     *
     * @param obj
     * @param callback
     */
    public void doLoginOtherSDK(JSONObject obj, IZSOpenListenter callback, final ZSActionType actionType) {
        // Every key of obj is copied into the login map as a string next to grant_type thirdparty
        // and type 3, so the caller decides which identity fields reach the token endpoint.
        LOGI("doLoginOtherSDK", actionType);

        HashMap<String, Object> loginMaps = LoginParams.getLoginMaps(actionType);
        try {
            loginMaps.put("type", "3");
            loginMaps.put("grant_type", "thirdparty");
            // Keys from obj are put after type and grant_type, so an obj carrying either key
            // replaces the value set above.
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                loginMaps.put(key, obj.getString(key));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LOGE("doLoginOtherSDK Exception: " + ex.getMessage(), actionType);
            // Fails the caller's callback directly; this method sends no platform report of its
            // own.
            callback.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);

            return;
        }
        sendGetToken(loginMaps, new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {
                final String openId = ZSDataCache.getInstance().getLoginOpenId();
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                // Login type 3 marks every login that came through this third-party path.
                userBean.setLoginType(3);

                LOGI("save login type other sdk", actionType);
                ZSUserBeanMgr.getInstance().saveParam();
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        }, actionType);
    }

    /**
     * 接 口 名:doLoginQuickYD
     * 描       述:一键登陆
     *
     * @param ydToken
     * @param accessCode
     * @param callback
     */
    public void doLoginQuickYD(String ydToken, String accessCode, IZSOpenListenter callback, final ZSActionType actionType) {
        // One-click login sends the two tokens as ydtoken and yysaccesstoken with grant_type
        // oneclick and type 5, and saves login type 4 on success.
        LOGI("doLoginQuickYD", actionType);

        HashMap<String, Object> loginMaps = LoginParams.getLoginMaps(actionType);
        try {
            loginMaps.put("type", "5");
            loginMaps.put("grant_type", "oneclick");
            loginMaps.put("ydtoken", ydToken);
            loginMaps.put("yysaccesstoken", accessCode);

        } catch (Exception ex) {
            ex.printStackTrace();
            LOGE("doLoginQuickYD Exception: " + ex.getMessage(), actionType);
            callback.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);

            return;
        }

        sendGetToken(loginMaps, new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {
                final String openId = ZSDataCache.getInstance().getLoginOpenId();
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                userBean.setLoginType(4);

                LOGI("save login type other sdk", actionType);
                ZSUserBeanMgr.getInstance().saveParam();
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        }, actionType);

    }

    /**
     * Every login except refresh goes through here: the login map is posted to the token endpoint,
     * and a successful reply becomes the stored account and the active session.
     */
    private void sendGetToken(HashMap<String, Object> refMaps, final IZSOpenListenter scallback, final ZSActionType actionType) {
        // The start node is reported before the request; exactly one result node, success or
        // failure, follows in the handlers below.
        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_LOGIN_START, actionType);
        IZSHttpListenter httpListener = new IZSHttpListenter(4, scallback) {
            // onSuccess is overridden directly, so the raw body is parsed here instead of through
            // doSuccessCall.
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without a success field counts as success; only an explicit false
                    // takes the error branch.
                    boolean success = jsonObject.optBoolean("success", true);
                    if (!success) {
                        int code = jsonObject.optInt("code");
                        String error = jsonObject.optString("error");

                        LOGI("get token result code :" + code, this.getActionType());
                        LOGI("get token result error :" + error, this.getActionType());

                        // An explicit failure clears any current session, so a failed login never
                        // leaves the previous user logged in.
                        doLogout(null);
                        scallback.onFailed(code);
                        ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, code, actionType);
                    } else {
                        String token = jsonObject.optString("access_token");
                        String token_type = jsonObject.optString("token_type");
                        String refresh_token = jsonObject.optString("refresh_token");
                        String openId = jsonObject.optString("openid");
                        // Read in seconds; optInt gives 0 when the field is missing, which makes
                        // the token due for refresh almost at once.
                        long expires_in = jsonObject.optInt("expires_in");

                        LOGI("get token success-> token_type :" + token_type, this.getActionType());
                        LOGI("get token success-> openId :" + openId, this.getActionType());
                        LOGI("get token success-> expires_in :" + expires_in, this.getActionType());

                        // Looked up by the open id from the reply, and addUserBean below records
                        // it with ZSUserBeanMgr.
                        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);


                        // Seconds to milliseconds: 7200 becomes 7,200,000, and expires_end is now
                        // plus that, the pair that getAccessToken and doLoginLocal compare
                        // against.
                        expires_in *= 1000;

                        userBean.setExpires_in(expires_in);
                        userBean.setExpires_end(System.currentTimeMillis() + expires_in);
                        userBean.setRefreshToken(refresh_token);
                        userBean.setTokenType(token_type);
                        userBean.setToken(token);
                        userBean.setOpenId(openId);
                        // An empty nickname in the reply leaves the stored one alone.
                        if (!TextUtils.isEmpty(jsonObject.optString("nickname"))) {
                            userBean.setNickName(jsonObject.optString("nickname"));
                        }
                        ZSUserBeanMgr.getInstance().addUserBean(userBean, this.getActionType());
                        // Session fields are set before the callback because the callers' success
                        // handlers read getLoginOpenId to find the new user's bean.
                        ZSDataCache.getInstance().setLoginOpenId(openId);
                        ZSDataCache.getInstance().setLoginStatus(true);
                        ZSDataCache.getInstance().setTokenType(token_type);
                        ZSDataCache.getInstance().setAccessToken(token);

                        scallback.onSuccess(token);

                        // queryAccount needs the login status and open id set above, so it must
                        // stay after them.
                        queryAccount(null, this.getActionType());

                        ZSReportReYun.reportLogin(openId, this.getActionType());

                        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_LOGIN_RESULT, this.getActionType());
                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing ends here with ERR_EXCEPTION_FAIL and
                    // a failed result report.
                    e.printStackTrace();
                    scallback.onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                    ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, ZSCodeConstants.ERR_EXCEPTION_FAIL, this.getActionType());
                }
            }

            public void onFailed(int errorCode) {
                doLogout(null);//SDK重置账号，清除token；
                scallback.onFailed(errorCode);
                // Transport failures also send the failed result report, with the listener's code.
                ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, errorCode, this.getActionType());
            }

        };
        ZSHttpUtil.post(URLUtil.getUrlToken(), refMaps, httpListener, actionType);
    }

    /**
     * Posts a registration body and, when the reply carries credentials, logs in with them at once
     * through doLoginAccountMd5, so the success callback receives an access token rather than
     * registration data.
     */
    private void sendRegist(String registBaseJson, final IZSOpenListenter scallback, final JSONObject obj, final ZSActionType actionType) {
        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_REGIEST_START, actionType);
        IZSHttpListenter httpListener = new IZSHttpListenter(1, scallback) {
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Unlike the token reply, a missing success field counts as failure here.
                    boolean success = jsonObject.optBoolean("success");
                    if (!success) {
                        int code = jsonObject.optInt("code");
                        String error = jsonObject.optString("error");

                        LOGI("regiest result code :" + code, this.getActionType());
                        LOGI("regiest result error :" + error, this.getActionType());

                        scallback.onFailed(code);
                        ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_REGIEST_RESULT, code, actionType);
                    } else {
                        // Each getString throws when its key is missing, so a reply lacking
                        // openId, unionId, account or password fails through the catch below.
                        JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                        String openId = jsonObjectData.getString("openId");
                        jsonObjectData.getString("unionId");
                        String account = jsonObjectData.getString("account");
                        String password = jsonObjectData.getString("password");

                        LOGI("regiest success openId :" + openId, this.getActionType());
                        LOGI("regiest success account :" + account, this.getActionType());

                        // Without a password no automatic login is possible: the caller gets
                        // success with a null token and no session is started.
                        if (null == password || password.equals("")) {
                            scallback.onSuccess(null);
                            return;
                        }
                        // Storing the issued password in obj lets the login success handler copy
                        // it for mobile registrations.
                        obj.put("password", password);

                        // Registration type 1 is the visitor registration from doRegistVisitor,
                        // and only it marks the following login as a device login.
                        boolean isDeviceLogin = obj.optInt("type") == 1;
                        doLoginAccountMd5(account, password, scallback, obj, isDeviceLogin, actionType);
                        // The registration reports fire as soon as the login is started, before
                        // its outcome is known.
                        ZSReportReYun.reportRegist(openId, this.getActionType());
                        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_REGIEST_RESULT, this.getActionType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    scallback.onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                    ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_REGIEST_RESULT, ZSCodeConstants.ERR_EXCEPTION_FAIL, this.getActionType());
                }
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);
                ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_REGIEST_RESULT, errorCode, this.getActionType());
            }

        };
        ZSHttpUtil.post(URLUtil.getUrlRegist(), registBaseJson, httpListener, actionType);
    }

    /**
     * 接 口 名:doRefrshToken
     * 描       述: 通过refresh_token 换取access_token
     *
     * @param openId
     */
    public void doRefrshToken(String openId, final IZSOpenListenter scallback, final ZSActionType actionType) {
        // Exchanges the stored refresh token for a new access token; any failure, including a
        // rejected refresh, reports node 2002 through this wrapper.
        final IZSOpenListenter callback = new IZSOpenListenter() {
            @Override
            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            @Override
            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(2002, 4, String.valueOf(errorCode), actionType);
            }
        };
        LOGI("doRefrshToken openId: " + openId, actionType);

        // The stored bean must carry the same open id; otherwise there is no refresh token for
        // this user and the call fails with 2050018 without a request.
        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
        if (!userBean.getOpenId().equals(openId)) {
            //没有有效的token信息
            callback.onFailed(2050018);
            return;
        }
        String refresh_token = userBean.getRefreshToken();
        if (TextUtils.isEmpty(refresh_token)) {
            //没有有效的token信息
            callback.onFailed(2050018);
            return;
        }

        HashMap<String, Object> refMaps = new HashMap<String, Object>();
        refMaps.put("grant_type", "refresh_token");
        refMaps.put("refresh_token", refresh_token);
        // Sent as is; the scope string lists every API the refreshed token is asked to cover.
        refMaps.put("scope", "packageapi gateway pushapi redeemmallapi datareportapi offline_access playerapi advertiseapi merchantapi commonapi");
        // Same start and result nodes as sendGetToken, so refreshes and fresh logins look alike in
        // product reports.
        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_LOGIN_START, actionType);


        IZSHttpListenter httpListener = new IZSHttpListenter(31, callback) {
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // As in sendGetToken, only an explicit false is a failure, and it logs out.
                    boolean success = jsonObject.optBoolean("success", true);
                    if (!success) {
                        int code = jsonObject.optInt("code");
                        String error = jsonObject.optString("error");

                        LOGI("refer token result code :" + code, this.getActionType());
                        LOGI("refer token result error :" + error, this.getActionType());

                        doLogout(null);
                        callback.onFailed(code);
                        ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, code, this.getActionType());
                    } else {
                        String token = jsonObject.optString("access_token");
                        String token_type = jsonObject.optString("token_type");
                        String refresh_token = jsonObject.optString("refresh_token");
                        // The reply's open id is not read; the open id passed in names the account
                        // that receives the new token.
                        long expires_in = jsonObject.optInt("expires_in");

                        LOGI("refer token success-> token_type :" + token_type, this.getActionType());
                        LOGI("refer token success-> openId :" + openId, this.getActionType());
                        LOGI("refer token success-> expires_in :" + expires_in, this.getActionType());

                        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                        // Seconds to milliseconds, as in sendGetToken, so the same threshold rule
                        // applies to refreshed tokens.
                        expires_in *= 1000;

                        userBean.setExpires_in(expires_in);
                        userBean.setExpires_end(System.currentTimeMillis() + expires_in);
                        userBean.setRefreshToken(refresh_token);
                        userBean.setTokenType(token_type);
                        userBean.setToken(token);
                        userBean.setOpenId(openId);
                        if (!TextUtils.isEmpty(jsonObject.optString("nickname"))) {
                            userBean.setNickName(jsonObject.optString("nickname"));
                        }
                        ZSUserBeanMgr.getInstance().addUserBean(userBean, this.getActionType());
                        ZSDataCache.getInstance().setLoginOpenId(openId);
                        ZSDataCache.getInstance().setLoginStatus(true);
                        ZSDataCache.getInstance().setTokenType(token_type);
                        ZSDataCache.getInstance().setAccessToken(token);
                        //获取 accessToken 成功

                        callback.onSuccess(token);
                        // Runs after the session fields are set, since queryAccount needs them.
                        queryAccount(null, this.getActionType());
                        ZSReportReYun.reportLogin(openId, this.getActionType());

                        ZSProductReport.reportSucc(ZSProductReport.NODE_TYPE_LOGIN_RESULT, this.getActionType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 清除SDK缓存  需要重新登陆
                    doLogout(null);
                    // Parsing or storing errors also force a logout, unlike in sendGetToken.
                    callback.onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                    ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, ZSCodeConstants.ERR_EXCEPTION_FAIL, this.getActionType());
                }
            }

            public void onFailed(int errorCode) {
                // 清除SDK缓存  需要重新登陆
                doLogout(null);
                callback.onFailed(errorCode);
                ZSProductReport.reportFail(ZSProductReport.NODE_TYPE_LOGIN_RESULT, errorCode, this.getActionType());
            }

        };

        // The open id is also attached to the listener through a Bundle before posting.
        Bundle bundle = new Bundle();
        bundle.putString("openId", userBean.getOpenId());
        httpListener.setBoudle(bundle);
        ZSHttpUtil.post(URLUtil.getUrlToken(), refMaps, httpListener, actionType);
    }

    /**
     * 接 口 名:doLoginFaceBook
     * 描       述:facebook登陆
     *
     * @param permissions
     * @param scallback
     */
    public void doLoginFaceBook(String permissions, final IZSOpenListenter scallback, final ZSActionType actionType) {
        // Success and failure are passed through unchanged; no platform report is sent on this
        // path.
        final IZSOpenListenter callback = new IZSOpenListenter() {

            @Override
            public void onSuccess(String key) {

                scallback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                scallback.onFailed(code);
            }
        };

        // The plugin's token goes to doLoginOtherSDK as facebook_token with identification
        // facebook; permissions go to the plugin unchanged, with no default.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            @Override
            public void onSuccess(String result) {
                LOGI("login facebook success", actionType);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("facebook_token", result);
                    obj.put("identification", "facebook");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                doLoginOtherSDK(obj, callback, actionType);
            }

            @Override
            public void onFailed(int code) {
                LOGE("login facebook fail, errorcode :" + code, actionType);
                callback.onFailed(code);
            }
        };
        if (ZSPlugin.getInstance().isSupportPluginFunction("facebook", "login")) {
            Object[] params = new Object[] {
                permissions, loginListener
            };
            ZSPlugin.getInstance().callFunction("facebook", "login", params);
        } else {
            loginListener.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
        }
    }

    /**
     * 接 口 名:doLoginGoogle
     * 描       述:google登陆
     *
     * @param callback
     */
    public void doLoginGoogle(final IZSOpenListenter callback, final ZSActionType actionType) {
        // Plugin support is checked before any listener is built, so a missing googlelogin plugin
        // fails at once.
        if (!ZSPlugin.getInstance().isSupportPluginFunction("googlelogin", "login")) {
            callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);

            return;
        }
        IZSOpenListenter logcall = new IZSOpenListenter() {
            @Override
            public void onSuccess(String key) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        };
        // The id token goes to doLoginOtherSDK as googleplay_idtoken with identification
        // googleplay.
        Object[] params = new Object[] {
            new IZSOpenListenter() {
                @Override
                public void onSuccess(String result) {
                    LOGI("login google success", actionType);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("googleplay_idtoken", result);
                        obj.put("identification", "googleplay");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    doLoginOtherSDK(obj, logcall, actionType);
                }

                @Override
                public void onFailed(int code) {
                    LOGE("login weixin fail, errorcode :" + code, actionType);
                    logcall.onFailed(code);
                }
            }
        };
        ZSPlugin.getInstance().callFunction("googlelogin", "login", params);
    }

    /**
     * 接 口 名:doLoginWechat
     * 描       述:微信登陆
     *
     * @param callback
     */
    public void doLoginWechat(final IZSOpenListenter callback, final ZSActionType actionType) {
        // Only this wrapper reports node 2004, so both plugin failures and token-exchange failures
        // are reported.
        IZSOpenListenter logcall = new IZSOpenListenter() {
            @Override
            public void onSuccess(String key) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);

                ZSController.getInstance().reportPlatform(2004, 4, String.valueOf(code), actionType);
            }
        };
        // The plugin's authorization code is sent as code with identification wechat.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            @Override
            public void onSuccess(String code) {
                LOGI("login weixin success", actionType);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", code);
                    obj.put("identification", "wechat");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                doLoginOtherSDK(obj, logcall, actionType);
            }

            @Override
            public void onFailed(int code) {
                LOGE("login weixin fail, errorcode :" + code, actionType);
                logcall.onFailed(code);
            }
        };

        Object[] params = new Object[] {
            loginListener
        };

        if (ZSPlugin.getInstance().isSupportPluginFunction("wechat", "login")) {
            ZSPlugin.getInstance().callFunction("wechat", "login", params);
        } else {
            loginListener.onFailed(ZSCodeConstants.ERR_WX_INIT_FAIL);
        }

    }

    /**
     * 接 口 名:doLoginQQ
     * 描       述:QQ登陆
     *
     * @param callback
     */
    public void doLoginQQ(IZSOpenListenter callback, final ZSActionType actionType) {
        // Results pass through unchanged; unlike the wechat path, no platform report is sent on
        // failure.
        IZSOpenListenter logcall = new IZSOpenListenter() {
            @Override
            public void onSuccess(String key) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }
        };

        // The qq plugin's access token is sent as qq_accesstoken with identification qqlogin.
        IZSOpenListenter loginListener = new IZSOpenListenter() {

            @Override
            public void onSuccess(String result) {
                LOGI("login QQ success", actionType);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("qq_accesstoken", result);
                    obj.put("identification", "qqlogin");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                doLoginOtherSDK(obj, logcall, actionType);
            }

            @Override
            public void onFailed(int code) {
                LOGE("login QQ fail, errorCode :" + code, actionType);
                logcall.onFailed(code);
            }
        };

        if (ZSPlugin.getInstance().isSupportPluginFunction("qq", "login")) {
            Object[] params = new Object[] {
                loginListener
            };
            ZSPlugin.getInstance().callFunction("qq", "login", params);
        } else {
            // A missing qq plugin fails with ERR_QQ_INIT_FAIL through loginListener, so the error
            // is logged too.
            loginListener.onFailed(ZSCodeConstants.ERR_QQ_INIT_FAIL);
        }
    }

    /**
     * 接 口 名:doLogout
     * 描       述:注销
     */
    public void doLogout(IZSOpenListenter scallback) {
        // Only the session fields in ZSDataCache are cleared; stored UserBean entries are not
        // touched, which lets doLoginLocal and doLoginSwitch restore them later.
        ZSDataCache.getInstance().setLoginOpenId(null);
        ZSDataCache.getInstance().setLoginStatus(false);
        ZSDataCache.getInstance().setTokenType(null);
        ZSDataCache.getInstance().setAccessToken(null);
        // Null is allowed and is what every internal caller passes.
        if (null != scallback) {
            scallback.onSuccess("");
        }
    }

    /**
     * 接 口 名:dologinLocal
     * 描       述:本地登录直接触发刷新AccessToken
     */
    public void doLoginLocal(final String openId, final IZSOpenListenter scallback, final ZSActionType actionType) {
        // Makes a stored account the session without a request when its token has enough life
        // left; otherwise it refreshes through doLoginSwitch. Success also calls
        // ZSReportReYun.reportLogin, and failure reports node 2002.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            public void onSuccess(String key) {
                scallback.onSuccess(key);

                ZSReportReYun.reportLogin(openId, actionType);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(2002, 4, String.valueOf(errorCode), actionType);
            }
        };

        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
        // A bean carrying a different open id counts as no such user.
        if (null == userBean || !userBean.getOpenId().equals(openId))    //没有该用户
        {
            //删掉当前数据缓存
            doLogout(null);
            loginListener.onFailed(2050018);
        } else {
            //accessToken到期时间
            long tokenExpiresEnd = userBean.getExpires_end();
            //当前时间
            long currentTime = System.currentTimeMillis();
            //accessToken 刷新阈值
            long refreshThreshold = (long) (userBean.getExpires_in() * 0.1);
            LOGI("token有效期 " + userBean.getExpires_in() / 1000 + "秒", actionType);
            LOGI("token有效期剩余" + (tokenExpiresEnd - currentTime) / 1000 + "秒", actionType);
            // Same tenth-of-lifetime rule as getAccessToken: a 3600 s token is refreshed once
            // fewer than 360 s remain.
            if (tokenExpiresEnd - currentTime < refreshThreshold)//过了阈值时间 accessToken 即将过期 需要刷新token
            {
                doLoginSwitch(openId, loginListener, actionType);
            } else {
                // Unlike getAccessToken, missing token fields fail here without logging out.
                if (TextUtils.isEmpty(userBean.getToken())
                        || TextUtils.isEmpty(userBean.getTokenType())
                        || TextUtils.isEmpty(userBean.getRefreshToken())) {
                    //没有有效的token信息
                    loginListener.onFailed(2050018);
                    return;
                }

                //通过账号信息已经缓存了一份数据 直接返回使用
                ZSDataCache.getInstance().setLoginOpenId(openId);
                ZSDataCache.getInstance().setLoginStatus(true);
                ZSDataCache.getInstance().setTokenType(userBean.getTokenType());
                ZSDataCache.getInstance().setAccessToken(userBean.getToken());
                // addUserBean is called again for the restored account after the session fields
                // are set.
                ZSUserBeanMgr.getInstance().addUserBean(userBean, actionType);

                loginListener.onSuccess(userBean.getToken());
            }
        }
    }

    /**
     * 接 口 名:dologinSwitch
     * 描       述:切换登录
     * 特       点:1.正式账号使用refresh_token刷新accessToken；
     * 2.游客账号直接使用账号密码登录
     */
    public void doLoginSwitch(String openId, IZSOpenListenter callback, final ZSActionType actionType) {
        // Keeps isDeviceLogin false for ordinary switches.
        doLoginSwitch(openId, callback, false, actionType);
    }

    /**
     * Failures from either path pass through loginListener, which adds a node 2002 report.
     */
    public void doLoginSwitch(String openId, final IZSOpenListenter scallback, final boolean isDeviceLogin, final ZSActionType actionType) {
        final UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(2002, 4, String.valueOf(errorCode), actionType);
            }
        };
        // A missing bean or one with another open id fails with 2050018 before any request.
        if (null == userBean || !userBean.getOpenId().equals(openId)) {
            loginListener.onFailed(2050018);
        } else {
            if (!userBean.getIsFormal())    //游客账号
            {
                // The stored password is the MD5 string saved at login or registration, so it is
                // sent as is without hashing again.
                doLoginAccountMd5(userBean.getAccount(), userBean.getPassword(), loginListener, null, isDeviceLogin, actionType);
            } else    //正式账号
            {
                doRefrshToken(openId, loginListener, actionType);
            }

        }
    }

    /**
     * True while a visitor login is running; doLoginVisitor refuses a second one until the wrapper
     * below clears it on completion or after 10 seconds.
     */
    private boolean isLoading = false;

    /**
     * Wraps the caller of doLoginVisitor to time the call, hold isLoading, and remove a stale
     * visitor account after success.
     */
    private class IZSOpenLoadingListenter implements IZSOpenListenter {
        IZSOpenListenter mCallback;
        long beginTime;
        Runnable runnable;

        public IZSOpenLoadingListenter(IZSOpenListenter callback) {
            mCallback = callback;
            // Creating the wrapper sets isLoading, so it must be built only once for each accepted
            // visitor login.
            beginTime = System.currentTimeMillis();
            runnable = new Runnable() {
                @Override
                public void run() {
                    ZSLog.info(TAG, "runnable over setHttpLoading false");
                    isLoading = false;
                }
            };
            isLoading = true;
            // The 10,000 ms timer only clears isLoading; the request keeps running and may still
            // answer the caller later.
            mHandler.postDelayed(runnable, 10 * 1000);
        }

        @Override
        public void onSuccess(String key) {
            ZSLog.info(TAG, "本次调用总耗时：" + (System.currentTimeMillis() - beginTime));
            // The timer is removed before anything else so it cannot clear isLoading during a
            // later call.
            mHandler.removeCallbacks(runnable);
            isLoading = false;
            mCallback.onSuccess(key);

            //根据情况移出不必要的游客账号。
            String saveVisitorOpenId = ZSUserBeanMgr.getInstance().getVistorOpenId();
            String openId = ZSDataCache.getInstance().getLoginOpenId();
            if (!ZSUserBeanMgr.getInstance().getAccount(openId).getIsFormal() && !saveVisitorOpenId.equals(openId)) {
                //当前是游客账号，但是存储中存下来的游客账号不是本账号
                //保险起见删除存储的游客账号
                ZSLog.info(TAG, "为啥出现多个游客账号？保险起见删了吧" + saveVisitorOpenId);
                ZSUserBeanMgr.getInstance().removeAccount(saveVisitorOpenId);
            }
        }

        @Override
        public void onFailed(int errorCode) {
            ZSLog.info(TAG, "本次调用总耗时：" + (System.currentTimeMillis() - beginTime));
            // Failure also cancels the timer and releases isLoading before the caller is told.
            mHandler.removeCallbacks(runnable);
            isLoading = false;
            mCallback.onFailed(errorCode);
        }
    }

    /**
     * Handler() binds to the Looper of the thread that initializes this class, and the timeout
     * runnable runs on that thread.
     */
    private static Handler mHandler = new Handler();


    /**
     * 接 口 名:dologinVisitor
     * 描       述:游客登录
     * 特       点:1.有保存游客数据时，走自动登录:切换登录
     * 2.无保存游客数据时，自动生成一只游客账号。
     */
    public void doLoginVisitor(IZSOpenListenter callback, ZSActionType actionType) {
        ZSLog.info(TAG, "doLoginVisitoraaa");

        // A running visitor login makes new calls fail with ERR_LOGING_VISITOR_LOADING instead of
        // queuing them.
        if (isLoading) {
            callback.onFailed(ZSCodeConstants.ERR_LOGING_VISITOR_LOADING);
            return;
        }
        callback = new IZSOpenLoadingListenter(callback);
        // With no saved visitor open id a new visitor is registered, whose login counts as a
        // device login; otherwise the saved visitor is switched to with isDeviceLogin true.
        String openId = ZSUserBeanMgr.getInstance().getVistorOpenId();
        if (TextUtils.isEmpty(openId)) {
            ZSLog.info(TAG, "doLoginVisitor：" + System.currentTimeMillis());
            doRegistVisitor(callback, actionType);
        } else {
            doLoginSwitch(openId, callback, true, actionType);
        }
    }

    /**
     * 接 口 名:doRegistVisitor
     * 描       述:游客注册
     */
    public void doRegistVisitor(IZSOpenListenter scallback, final ZSActionType actionType) {
        // Visitor registration sends type 1 with an empty payload, so the account and password
        // that sendRegist logs in with come entirely from the reply; failures report node 1000.
        LOGI("doRegistVisitor start...", actionType);
        IZSOpenListenter registListener = new IZSOpenListenter() {

            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(1000, 4, String.valueOf(errorCode), actionType);
            }
        };
        try {
            JSONObject jsonParams = LoginParams.getRegistParams(actionType);
            jsonParams.put("type", 1);
            jsonParams.put("payload", new JSONObject());

            sendRegist(jsonParams.toString(), registListener, jsonParams, actionType);
        } catch (JSONException e) {
            e.printStackTrace();
            registListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        }
    }

    public void preLogin(IZSOpenListenter openListener) {
        LOGI("preLogin...", ZSActionType.doLogin);
        Object[] params = new Object[] {
            openListener
        };
        // Tries the jverification plugin first and quicklogin second, handing the caller's
        // listener straight to the first one that supports preLogin.
        if (ZSPlugin.getInstance().isSupportPluginFunction("jverification", "preLogin")) {
            ZSPlugin.getInstance().callFunction("jverification", "preLogin", params);
            return;
        }

        if (ZSPlugin.getInstance().isSupportPluginFunction("quicklogin", "preLogin")) {
            ZSPlugin.getInstance().callFunction("quicklogin", "preLogin", params);
            return;
        }

        // With neither plugin available the call fails with ERR_NOT_SUPPORT_FUNCTION.
        openListener.onFailed(ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION);
    }

    public void doLoginQuick(String cacheOpenId, IZSOpenListenter openListener, final ZSActionType actionType) {
        // An empty cached open id goes straight to the one-click flow.
        if (TextUtils.isEmpty(cacheOpenId)) {
            doLoginQuick_ts(openListener, actionType);
            return;
        }

        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(cacheOpenId);
        // A cached open id that still maps to a stored account skips the one-click flow and logs
        // that account in again through doLoginSwitch.
        if (userBean != null && cacheOpenId.equals(userBean.getOpenId())) {
            doLoginSwitch(cacheOpenId, openListener, actionType);
        } else {
            doLoginQuick_ts(openListener, actionType);
        }
    }

    /**
     * 接 口 名:doLoginQuick_ts
     * 描       述:一键登录
     */
    private void doLoginQuick_ts(IZSOpenListenter scallback, final ZSActionType actionType) {
        // The plugin reports straight to this wrapper, so its result reaches the caller, and
        // failures add a node 2005 report.
        IZSOpenListenter loginListener = new IZSOpenListenter() {
            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(2005, 4, String.valueOf(errorCode), actionType);
            }
        };

        Object[] params = new Object[] {
            loginListener
        };

        // Same plugin order as preLogin: jverification wins when both are present.
        if (ZSPlugin.getInstance().isSupportPluginFunction("jverification", "login")) {
            ZSPlugin.getInstance().callFunction("jverification", "login", params);
            return;
        }

        if (ZSPlugin.getInstance().isSupportPluginFunction("quicklogin", "login")) {
            ZSPlugin.getInstance().callFunction("quicklogin", "login", params);
            return;
        }

        loginListener.onFailed(ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION);
    }


    public String getAccountInfo() {

        // Gives an empty string rather than null when logged out.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            return "";
        }

        String openId = ZSDataCache.getInstance().getLoginOpenId();
        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
        return ZSUserBeanMgr.getInstance().userBeanToJson(userBean);
    }

    public List<String> getAccountInfos() {
        // Includes every stored account, logged in or not, in the order ZSUserBeanMgr returns
        // them.
        List<String> accountInfos = new ArrayList<String>();

        List<UserBean> userBeans = ZSUserBeanMgr.getInstance().getAccounts();
        for (int i = 0; i < userBeans.size(); i++) {
            accountInfos.add(ZSUserBeanMgr.getInstance().userBeanToJson(userBeans.get(i)));
        }

        return accountInfos;
    }

    public String getProductReportBatchID(boolean isNew) {
        // isNew discards the current id so the next line makes a fresh one.
        if (isNew) {
            mProductBatchID = null;
        }

        if (mProductBatchID == null) {
            // The id is System.currentTimeMillis() as a decimal string, reused by every report
            // until isNew is true.
            mProductBatchID = System.currentTimeMillis() + "";
        }

        return mProductBatchID;
    }

    public void reportPlatform(int nodeType, int nodeState, String errorCode, ZSActionType actionType) {
        // Forwards to ZSLogReportManager with no extra field; node numbers and state 4 from
        // callers pass through unchanged.
        ZSLogReportManager.reportPlatform(nodeType, nodeState, errorCode, null, actionType);
    }

    public void reportProduct(String batchID, int nodeType, int nodeState, String errorCode, IZSOpenListenter openListener, ZSActionType actionType) {
        // Same as the full overload with a null extendField.
        reportProduct(batchID, nodeType, nodeState, errorCode, null, openListener, actionType);
    }

    public void reportProduct(String batchID, int nodeType, int nodeState, String errorCode, String extendField, IZSOpenListenter openListener, ZSActionType actionType) {

        // An empty batchID falls back to the shared batch id so reports from one flow group
        // together.
        if (TextUtils.isEmpty(batchID)) {
            batchID = getProductReportBatchID(false);
        }

        try {
            String appID = ZSDataCache.getInstance().getAppKey();
            String machineSerial = DeviceUtil.getDeviceIdentifier(actionType);
            String loginIP = IPUtil.getIp();
            int networdState = DeviceUtil.getNetworkType();
            String wifiName = DeviceUtil.getWifiName();
            String channelNO = ZSDataCache.getInstance().getChannelCode();
            String channelSubpackageNumber = ZSDataCache.getInstance().getPackageCode();
            String version = DeviceUtil.getAppVersionCode(actionType) + "";
            String machineType = DeviceUtil.getPhoneModel();
            String systemType = "Android " + DeviceUtil.getSystemVersion();
            long recordTime = System.currentTimeMillis();
            String appVersion = DeviceUtil.getAppVersionName(actionType);


            // Numbers are put as strings except recordTime, which stays a long.
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("appId", appID);
            obj.put("batchID", batchID);
            obj.put("machineSerial", machineSerial);
            obj.put("nodeType", nodeType + "");
            obj.put("nodeState", nodeState + "");
            obj.put("errorType", errorCode);
            obj.put("loginIP", loginIP);
            obj.put("networdState", networdState + "");
            obj.put("wifiName", wifiName);
            obj.put("channelNO", channelNO);
            obj.put("version", version);
            obj.put("appVersion", appVersion);
            obj.put("machineType", machineType);
            obj.put("systemType", systemType);
            obj.put("recordTime", recordTime);
            obj.put("subpackageNumber", channelSubpackageNumber);
            obj.put("imeiCode", DeviceUtil.getDeviceIMEI(actionType));
            obj.put("oaidCode", ZSReportReYun.getOaid());

            // extendField always ends up carrying ChannelUserPrigin and AdvertCode from
            // ZSOpenCore: an empty field becomes a new object with those two keys.
            if (TextUtils.isEmpty(extendField)) {
                JSONObject extendJson = new JSONObject();
                try {
                    extendJson.put("ChannelUserPrigin", ZSOpenCore.getInstance().getUserOrigin());
                    extendJson.put("AdvertCode", ZSOpenCore.getInstance().getAdvertCode());

                    extendField = extendJson.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // A JSON extendField gets the two keys added or replaced; if it is not valid JSON
                // the parse throws and the original string is sent unchanged.
                try {
                    JSONObject extendJson = new JSONObject(extendField);

                    extendJson.put("ChannelUserPrigin", ZSOpenCore.getInstance().getUserOrigin());
                    extendJson.put("AdvertCode", ZSOpenCore.getInstance().getAdvertCode());

                    extendField = extendJson.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            obj.put("extendField", extendField);

            String appSecret = ZSDataCache.getInstance().getAppScret();
            // The signature covers every field put above but not itself, because it is computed
            // before the signature key is added; a field put after this line would be unsigned.
            String signature = HmacSHA256Util.SignDesposit(obj, appSecret, actionType);
            obj.put("signature", signature);

            JSONObject params = new JSONObject();
            // The map is copied into a JSONObject for posting; with a HashMap the order of fields
            // in the body is not fixed.
            Iterator iterator = obj.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    params.put(key, obj.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The outcome reaches openListener through the http listener built with 21 and
            // openListener.
            ZSHttpUtil.post(URLUtil.getUrlLogProduct(), params.toString(), new IZSHttpListenter(21, openListener), actionType);

        } catch (UnsupportedEncodingException e) {
            // All three checked exceptions fail with ERR_PARAMETER_ABNORMAL; since the post is the
            // last step in the try, nothing is sent in those cases.
            LOGE("reportProduct UnsupportedEncodingException：" + e.getMessage(), actionType);
            e.printStackTrace();
            openListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        } catch (NoSuchAlgorithmException e) {
            LOGE("reportProduct NoSuchAlgorithmException：" + e.getMessage(), actionType);
            e.printStackTrace();
            openListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        } catch (InvalidKeyException e) {
            LOGE("reportProduct InvalidKeyException：" + e.getMessage(), actionType);
            e.printStackTrace();
            openListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
        }
    }

    public void getGoodsList(String pageSize, String pageNum, String currencyId, final IZSOpenListenter scallback, final ZSActionType actionType) {

        // Listing goods needs a session.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            scallback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        IZSOpenListenter openListener = new IZSOpenListenter() {
            public void onSuccess(String key) {
                scallback.onSuccess(key);
            }

            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                // Failures are also reported as node 4000.
                ZSController.getInstance().reportPlatform(4000, 4, String.valueOf(errorCode), actionType);
            }
        };

        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("pageSize", pageSize);
        // pageNum is sent under the name pageIndex.
        jsonParams.put("pageIndex", pageNum);
        jsonParams.put("currencyId", currencyId);

        ZSHttpUtil.get(URLUtil.getUrlGoodList(), jsonParams, new IZSHttpListenter(9, openListener) {

            @Override
            public void doSuccessCall(JSONObject result) {
                // The reply's data string goes to the caller as is, without parsing.
                mCallBack.onSuccess(result.optString("data"));
            }
        }, actionType);
    }

    public void doUpdatePassword(String mobile, String sms, String sessKey, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        // An empty password is refused before hashing, so an empty string is never hashed and sent
        // as the new password.
        if (TextUtils.isEmpty(password)) {
            openListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
        }
        String MD5Password = MD5Utils.getMD5Str(password);
        this.doUpdatePasswordMd5(mobile, sms, sessKey, MD5Password, openListener, actionType);
    }

    private void doUpdatePasswordMd5(String mobile, String sms, String sessKey, String password, final IZSOpenListenter listenter, final ZSActionType actionType) {
        LOGI("doUpdatePasswordMd5 [mobile] :" + mobile + " [smsCode]: " + sms + " [smsKey]: " + sessKey, actionType);
        // Changing the password needs a session; the reset path below does not.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            listenter.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("mobile", mobile);
            jsonParams.put("smsKey", sessKey);
            jsonParams.put("smsCode", sms);
            // The key is passWord here, unlike the Password used by the reset request.
            jsonParams.put("passWord", password);
        } catch (JSONException e) {
            e.printStackTrace();

            LOGE("doUpdatePasswordMd5:" + e.getMessage(), actionType);

        }

        // Captured at request time so the new hash is stored on the account that asked, even if
        // the session changes before the reply.
        final String userOpenId = ZSDataCache.getInstance().getLoginOpenId();
        ZSHttpUtil.post(URLUtil.getUrlUpdatePassword(), jsonParams.toString(), new IZSHttpListenter(8, listenter) {

            @Override
            public void doSuccessCall(JSONObject result) {
                UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(userOpenId);

                // password is never empty here because doUpdatePassword rejects empty input, so
                // the stored hash is replaced on every success.
                if (!TextUtils.isEmpty(password)) {
                    userBean.setPassword(password);
                    ZSUserBeanMgr.getInstance().saveParam();
                }

                mCallBack.onSuccess("");
            }
        }, actionType);
    }

    public void doResetPassword(String mobile, String sms, String sessKey, String password, IZSOpenListenter openListener, ZSActionType actionType) {
        if (TextUtils.isEmpty(password)) {
            openListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
            return;
        }
        // Same empty check and MD5 hashing as doUpdatePassword.
        String MD5Password = MD5Utils.getMD5Str(password);
        this.doResetPasswordMd5(mobile, sms, sessKey, MD5Password, openListener, actionType);
    }

    private void doResetPasswordMd5(String mobile, String sms, String sessKey, String password, final IZSOpenListenter listenter, final ZSActionType actionType) {
        // Reset works without a session, uses capitalized field names, and adds the device
        // identifier and package code.
        LOGI("doResetPasswordMd5 [mobile] :" + mobile + " [smsCode]: " + sms + " [smsKey]: " + sessKey, actionType);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Mobile", mobile);
            jsonParams.put("SessKey", sessKey);
            jsonParams.put("Code", sms);
            jsonParams.put("Password", password);
            jsonParams.put("DeviceNumber", DeviceUtil.getDeviceIdentifier(actionType));
            jsonParams.put("PackageNo", ZSDataCache.getInstance().getPackageCode());
        } catch (JSONException e) {
            e.printStackTrace();

            LOGE("doResetPasswordMd5:" + e.getMessage(), actionType);
        }

        // No override: the stored UserBean password is not updated when a reset succeeds.
        ZSHttpUtil.post(URLUtil.getUrlResetPassword(), jsonParams.toString(), new IZSHttpListenter(6, listenter), actionType);
    }

    public void getTicket(String mobile, String sms, String sessKey, IZSOpenListenter listenter, final ZSActionType actionType) {
        // Needs no session; the reply's data string goes to the caller as the ticket.
        LOGI("getTicket [mobile] :" + mobile + " [smsCode]: " + sms, actionType);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("Mobile", mobile);
            jsonParams.put("SmsKey", sessKey);
            jsonParams.put("SmsCode", sms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZSHttpUtil.post(URLUtil.getUrlTicket(), jsonParams.toString(), new IZSHttpListenter(26, listenter) {

            @Override
            public void doSuccessCall(JSONObject result) {
                mCallBack.onSuccess(result.optString("data"));
            }

        }, actionType);
    }

    public void getLoginConfig(ZSActionType actionType) {
        // Fetches login configuration for this package with Version fixed at 2 and hands the data
        // string to ZSLoginConfigCache.parse.
        HashMap<String, String> jsonParams = new HashMap<String, String>();
        LOGI("getLoginConfig:" + ZSDataCache.getInstance().getPackageCode(), actionType);

        jsonParams.put("ChannelSubpackageNumber", ZSDataCache.getInstance().getPackageCode());
        jsonParams.put("Version", "2");
        // Built without a caller listener, so the outcome is handled only inside IZSHttpListenter
        // and parse.
        ZSHttpUtil.get(URLUtil.getUrlLoginConfig(), jsonParams, new IZSHttpListenter(25) {

            @Override
            public void doSuccessCall(JSONObject result) {
                ZSLoginConfigCache.parse(result.optString("data"), this.getActionType());
            }
        }, actionType);
    }

    /**
     * 注销账号
     *
     * @param callback
     * @param actionType
     */
    public void doCancellationAppId(final IZSOpenListenter callback, final ZSActionType actionType) {
        // Needs a session; an empty body is posted.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        LOGI("doCancellationAppId", actionType);

        ZSHttpUtil.post(URLUtil.getUrlCanclellationApp(), "", new IZSHttpListenter(23, callback) {

            @Override
            public void doSuccessCall(JSONObject result) {
                LOGI("doCancellationAppId result" + result.toString(), this.getActionType());
                // Only the exact string true in data counts as success, otherwise the reply's code
                // is passed on; local accounts and the session stay in place either way.
                if (result.optString("data").equals("true")) {
                    callback.onSuccess("");
                } else {
                    callback.onFailed(result.optInt("code"));
                }
            }
        }, actionType);
    }//doCancellationAppId

    /**
     * 注销账号
     *
     * @param callback
     * @param actionType
     */
    public void doCancellation(final IZSOpenListenter callback, final ZSActionType actionType) {
        // Needs a session; an empty body is posted.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        LOGI("doCancellation", actionType);

        ZSHttpUtil.post(URLUtil.getUrlCanclellation(), "", new IZSHttpListenter(24, callback) {

            @Override
            public void doSuccessCall(JSONObject result) {
                LOGI("doCancellationAppId result" + result.toString(), this.getActionType());
                // On success all stored accounts are removed and the session is cleared before the
                // caller is told, so its callback sees a logged-out state.
                if (result.optString("data").equals("true")) {
                    // 删除账号数据
                    ZSUserBeanMgr.getInstance().removeAccountForce();
                    // 清除SDK缓存
                    doLogout(null);
                    // 并反馈给上层
                    callback.onSuccess("");
                } else {
                    callback.onFailed(result.optInt("code"));
                }
            }
        }, actionType);
    }//doCancellation

    public void bindIDCard(String realName, String idCardNo, IZSOpenListenter scallback, final ZSActionType actionType) {
        LOGI("bindIDCard", actionType);

        if (!ZSDataCache.getInstance().isLoginStatus()) {
            scallback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }

        // Failures are also reported as node 5000, including a local ID-number rejection.
        final IZSOpenListenter logcall = new IZSOpenListenter() {

            @Override
            public void onSuccess(String data) {

                scallback.onSuccess(data);
            }

            @Override
            public void onFailed(int errorCode) {
                scallback.onFailed(errorCode);

                ZSController.getInstance().reportPlatform(5000, 4, String.valueOf(errorCode), actionType);
            }
        };

        // Captured before the request so the real-name state is stored on the account that asked.
        final String userOpenId = ZSDataCache.getInstance().getLoginOpenId();
        String result = IDCardUtil.IDCardValidate(idCardNo);
        // Only a result of "1" from IDCardValidate sends the request; anything else fails with
        // ERR_REALNAME_IDCARD without contacting the server.
        if (result.equals("1")) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("ChannelNo", ZSDataCache.getInstance().getChannelCode());
                jsonParams.put("RealName", realName);
                jsonParams.put("IdCard", idCardNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ZSHttpUtil.post(URLUtil.getUrlBindIdcard(), jsonParams.toString(), new IZSHttpListenter(10, logcall) {

                @Override
                public void doSuccessCall(JSONObject result) {
                    LOGI("绑定身份证成功", this.getActionType());
                    UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(userOpenId);
                    // The local real-name state is set to 3 right away, and the queryAccount call
                    // below then replaces it with the server's value.
                    userBean.setRealNameState(3);

                    ZSUserBeanMgr.getInstance().saveParam();
                    // logcall is called directly, so the success reaches the caller with an empty
                    // string.
                    logcall.onSuccess("");
                    queryAccount(null, this.getActionType());
                }

            }, actionType);

        } else {
            logcall.onFailed(ZSCodeConstants.ERR_REALNAME_IDCARD);
        }

    }

    /**
     * 上报用户实名认证状态
     *
     * @param age
     * @param status
     * @param actionType
     */
    public void updateThirdVerifiedInfo(int age, int status, ZSActionType actionType) {
        // Nothing happens when logged out, errors are only printed, and the listener has no caller
        // to report to.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            return;
        }

        LOGI("updateThirdVerifiedInfo age:" + age, actionType);
        try {
            JSONObject params = new JSONObject();
            Map<String, Object> signParams = new HashMap<String, Object>();
            signParams.put("age", age);
            signParams.put("status", status);
            // Only age and status are signed with the app secret, and the body is those same two
            // values plus the signature.
            String signature = HmacSHA256Util.SignDesposit(signParams, ZSDataCache.getInstance().getAppScret(), actionType);

            params.put("age", age);
            params.put("status", status);
            params.put("signature", signature);

            IZSHttpListenter httpListener = new IZSHttpListenter(27);
            String payload = params.toString();
            ZSHttpUtil.post(URLUtil.getUrlUpdateThirdRealName(), payload, httpListener, actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    protected void LOGI(String msg, ZSActionType actionType) {
        // Empty or null messages are dropped before reaching ZSLog.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ZSLog.info(TAG, actionType, msg);
    }

    protected void LOGE(String msg, ZSActionType actionType) {
        // Same empty check as LOGI, but logged at error level.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ZSLog.error(TAG, actionType, msg);
    }
}
