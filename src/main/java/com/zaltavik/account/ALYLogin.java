/*
 * Checks arguments, builds the payload each login kind needs and hands it to the LoginManager
 * singleton. Huawei logins pack the player fields into a Base64-encoded JSON token and send it
 * through commonLogin. Twitter details go as one JSON string, and AA logins go through
 * loginWithExtras. The overloads that take a Context ignore it and call the Context-free forms.
 * The listener field is only stored and returned by its accessors; nothing else in this class
 * reads it.
 */
package com.zaltavik.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.login.LoginManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that check their arguments and forward each login to the LoginManager
 * singleton; a failed check is only logged, and the call returns without forwarding.
 */
public class  ALYLogin  {

    /**
     * Static, so one listener is shared by every caller in the process; each setLoginListener call
     * replaces the previous one.
     */
    private static ALYLoginOuterListener loginListener;

    /****游客登陆接口*********/
    @Deprecated
    public static void  guestLogin(Context context, String playerId)
    {
        // The Context is dropped, so this behaves exactly like the one-argument form.
        guestLogin(playerId);
    }

    public static void  guestLogin(String playerId)
    {
        if (ALYSDKConstant.DEBUG)
            LogUtil.debug("===> guestLogin playerId:" + playerId);
        // playerId is not checked here, so a null or empty value still reaches LoginManager.
        LoginManager.getInstance().guestLogin(playerId);
    }

    /**
     * A null or empty type stops the call before LoginManager is reached; playerId and openToken
     * are passed on unchecked.
     */
    public static void commonLogin(String type, String playerId, String openToken) {
        if (TextUtils.isEmpty(type)) {
            LogUtil.error("type can't be null and empty.");
            return;
        }

        LoginManager.getInstance().commonLogin(type, playerId, openToken);
    }

    public static void commonLogin(String type, String playerId, String openToken, Map<String, String> extension) {
        if (TextUtils.isEmpty(type)) {
            LogUtil.error("type can't be null and empty.");
            return;
        }

        // The empty string fills the ggid slot of loginWithExtras, which loginWithAASDK fills with
        // a nonempty ggid; openToken is passed in the loginToken position.
        LoginManager.getInstance().loginWithExtras(type, playerId, "", openToken, extension);
    }

    // 华为登陆的 token 为玩家信息 JSON 的 Base64 编码
    public  static void huaWeiLoginNonAuth(String appId, String cpId, String gameServerId, String playerId){

        String token = "";

        // All four values must be nonempty; the first null or empty one is logged and the method
        // returns without logging in.
        try {
            if (TextUtils.isEmpty(appId)) {
                LogUtil.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                LogUtil.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                LogUtil.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                LogUtil.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }



            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ParamKeys.APP_ID, appId);
            jsonObject.put(ParamKeys.CP_ID, cpId);
            jsonObject.put(ParamKeys.PLAYER_ID, playerId);

            // Flag 0 marks this short token; huaWeiLogin builds the same object with flag 1 and
            // four more fields.
            jsonObject.put(ParamKeys.FLAG, 0);

            token = jsonObject.toString();
            // Base64.DEFAULT wraps long output and ends it with a newline, so the token can
            // contain line breaks; getBytes uses the platform default charset.
            token = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);

        } catch (Exception ex) {
            // A JSON or encoding failure ends the call here, so no login is attempted with the
            // still-empty token.
            LogUtil.error("huaWeiLogin failed, exception:" + ex);
            ex.printStackTrace();
            return;
        }

        // gameServerId goes into commonLogin's playerId position; the real playerId travels only
        // inside the token.
        commonLogin(ParamKeys.HUAWEI_TYPE, gameServerId, token);
    }


    public  static void huaWeiLogin(String appId, String cpId, String gameServerId, String playerId,
                                    String playerSSign, String playerLevel, String ts, String diplayName)
    {
        String token = "";

        try {
            if (TextUtils.isEmpty(appId)) {
                LogUtil.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                LogUtil.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                LogUtil.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                LogUtil.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            // Null optional fields become empty strings so that every key is still written;
            // JSONObject.put with a null value would remove the key instead.
            playerSSign = (playerSSign == null) ? "" : playerSSign;
            playerLevel = (playerLevel == null) ? "" : playerLevel;
            ts = (ts == null) ? "" : ts;
            diplayName = (diplayName == null) ? "" : diplayName;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ParamKeys.APP_ID, appId);
            jsonObject.put(ParamKeys.CP_ID, cpId);
            jsonObject.put(ParamKeys.PLAYER_ID, playerId);
            jsonObject.put(ParamKeys.TS, ts);
            jsonObject.put(ParamKeys.PLAYER_LEVEL, playerLevel);
            jsonObject.put(ParamKeys.PLAYER_SSIGN, playerSSign);
            jsonObject.put(ParamKeys.DISPLAY_NAME, diplayName);
            jsonObject.put(ParamKeys.FLAG, 1);

            token = jsonObject.toString();
            // Encoded the same way as the non-auth token, so the same line-wrapping and charset
            // notes apply.
            token = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);

        } catch (Exception ex) {
            LogUtil.error("huaWeiLogin failed, exception:" + ex);
            ex.printStackTrace();
            return;
        }

        commonLogin(ParamKeys.HUAWEI_TYPE, gameServerId, token);
    }

    /********facebook登陆接口*********/
    @Deprecated
    public  static void  facebookLogin(Context context, String playerId, String openId, String openToken)
    {
        facebookLogin(playerId, openId, openToken);
    }

    public static void  facebookLogin(String playerId, String openId, String openToken)
    {
        // Only the ids are logged; the token is left out of the debug output. None of the three
        // values is checked before forwarding.
        if (ALYSDKConstant.DEBUG)
            LogUtil.debug("===> facebookLogin playerId:" + playerId + ", openId:" + openId);

        LoginManager.getInstance().facebookLogin(playerId, openId, openToken);
    }

    /********twitter登陆接口*********/
    @Deprecated
    public static void twitterLogin(Context context, String playerId, long twitterId, String twitterUserName, String twitterAuthToken)
    {
        // The Context is ignored; the call goes straight to the four-argument form.
        twitterLogin(playerId, twitterId, twitterUserName, twitterAuthToken);
    }

    public static void twitterLogin(String playerId, long twitterId, String twitterUserName, String twitterAuthToken)
    {
        if (ALYSDKConstant.DEBUG)
            LogUtil.debug("===> twitterLogin playerId:" + playerId + ", twitterId:" + twitterId
                    + ", twitterUserName:" + twitterUserName);

        // The Twitter fields are packed into one JSON string. A null user name or token is not an
        // error: put drops that key, so the JSON simply lacks it.
        JSONObject extension = new JSONObject();
        try {
            extension.put(ParamKeys.TWITTER_ID, twitterId);
            extension.put(ParamKeys.TWITTER_USER_NAME, twitterUserName);
            extension.put(ParamKeys.TWITTER_AUTH_TOKEN, twitterAuthToken);
        } catch (JSONException e) {
        }

        // Whatever the object holds is sent, even if a put above failed and its exception was
        // swallowed.
        LoginManager.getInstance().twitterLogin(playerId, extension.toString());
    }


    /*********portal 登陆接口 */
    @Deprecated
    public static void  portalLogin(Context context, String playerId, String portalId)
    {
        portalLogin(playerId, portalId);
    }
    public static void  portalLogin(String playerId, String portalId)
    {
        if (ALYSDKConstant.DEBUG) {
            LogUtil.debug("===> portalLogin playerId:" + playerId + " portalId:" + portalId);
        }
        // Neither id is checked; both are forwarded as given.
        LoginManager.getInstance().portalLogin(playerId, portalId);
    }

    /********AA账号登陆接口*********/
    public static void  loginWithAASDK(String loginType, String gameAccountId, String ggid, String loginToken, Map<String, String> extension)
    {
        // Unlike commonLogin, ggid and gameAccountId must also be nonempty; loginToken and
        // extension are not checked.
        if (TextUtils.isEmpty(loginType)) {
            LogUtil.error("loginWithAASDK, type can't be null");
            return;
        }

        if (TextUtils.isEmpty(ggid)) {
            LogUtil.error("loginWithAASDK, ggid can't be null");
            return;
        }

        if (TextUtils.isEmpty(gameAccountId)) {
            LogUtil.error("loginWithAASDK, gameAccountId can't be null");
            return;
        }

        // If AnalysisController has no Handler yet, the login is dropped with no log, so calls
        // made before that Handler exists are lost.
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        LoginManager.getInstance().loginWithExtras(loginType, gameAccountId, ggid, loginToken, extension);
    }

    /**
     * Returns null until setLoginListener has been called.
     */
    public static ALYLoginOuterListener getLoginListener() {
        return loginListener;
    }

    /**
     * Passing null clears the stored listener.
     */
    public static void setLoginListener(ALYLoginOuterListener listener) {
        loginListener = listener;
    }
}
