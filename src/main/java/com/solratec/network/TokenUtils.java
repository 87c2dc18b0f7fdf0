/*
 * Decides whether the logged-in user's access token is close enough to expiry to need renewal, and
 * renews it with blocking requests to the token endpoint. isTokenExpired reads the login state and
 * the cached user's expiry fields. referTokenSync posts a refresh_token grant, or falls back to
 * loginAccountSync, which posts the stored account and password. Both request methods reset the
 * shared static referStatus to false and pass ZSHttpUtil.postSync a listener whose onSuccess sets
 * it to true after saving the new token state. They then return that flag, so the result depends
 * on postSync running the callback before it returns.
 */
package com.solratec.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.solratec.listener.IZSHttpListenter;
import com.solratec.model.UserBean;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.LoginParams;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSUserBeanMgr;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Token 过期 相关：判断 刷新 的总处理
 */

public class TokenUtils {

    private static String TAG = "TokenUtils";

    /**
     * Shared result slot written by the anonymous listeners; each sync method clears it first so
     * that a true left by an earlier call is not returned.
     */
    private static boolean referStatus = false;


    /**
     * 检测Token是否 过期 ，如果过期则需要刷新
     */
    public static boolean isTokenExpired(int urlType, ZSActionType parentActionType) {
        // 未登录no
        boolean loginStatus = ZSDataCache.getInstance().isLoginStatus();
        // A logged-out session never triggers a refresh, whatever the urlType.
        if (!loginStatus) {
            return false;
        }
        // 方法不在范围内 no
        boolean needToken = isNeedReferToken(urlType);
        // Only request types accepted by isNeedReferToken are checked; all others return false.
        if (!needToken) {
            return false;
        }

        //  判断 值
        UserBean loginUser = ZSDataCache.getInstance().getLoginUser();
        if (loginUser != null) {
            long expiresEnd = loginUser.getExpires_end();
            long currentTimeMillis = System.currentTimeMillis(); // 当前时间
            // The refresh window is the last 10% of the token lifetime, in milliseconds. Example:
            // expires_in 7,200,000 gives 720,000; with expires_end 600,000 ms away, 600,000 <
            // 720,000, so this returns true.
            long expiresIn = (long) (0.1 * loginUser.getExpires_in()); // 有效期10%
            ZSLog.info(TAG, parentActionType, "token有效期 " + loginUser.getExpires_in() / 1000 + "秒");
            ZSLog.info(TAG, parentActionType, "token有效期剩余" + (expiresEnd - currentTimeMillis) / 1000 + "秒");
            // An already expired token gives a negative remainder and also returns true; with
            // expires_in 0 the threshold is 0, so only a past expiry counts.
            if (expiresEnd - currentTimeMillis < expiresIn) { //  有效期快到10%
                return true;
            }
        }
        // Also reached when no login user is cached.
        return false;
    }


    /**
     * 刷新 登录账号的token
     * 同步
     */
    public static boolean loginAccountSync(String openId, ZSActionType parentActionType) {
        referStatus = false;
        // 验证玩家信息是否自动登陆
        UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
        if (userBean == null) {
            ZSLog.error(TAG, parentActionType, "无玩家数据");
            return referStatus;
        }
        // Only login types 1 and 2 with a non-empty account and password qualify for a silent
        // re-login; anything else returns false without sending a request.
        int loginType = userBean.getLoginType();
        // 玩家数据 非法
        if (!(loginType == 1 || loginType == 2) ||
                TextUtils.isEmpty(userBean.getAccount()) ||
                TextUtils.isEmpty(userBean.getPassword())) {
            return referStatus;
        }
        ZSLog.info(TAG, parentActionType, "符合自动登录条件");
        // 刷新listenter
        IZSHttpListenter listenter = new IZSHttpListenter(4) {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // A missing success field counts as success; only an explicit false logs code
                    // and error and leaves referStatus false.
                    Boolean succ = object.optBoolean("success", true);
                    // The action type is restored from the listener bundle as an ordinal into
                    // ZSActionType.values(), so the stored index must follow the enum order.
                    int actionTypeIndex = getBoudle().getInt(ACTION_TYPE_KEY);
                    ZSActionType actionType = ZSActionType.values()[actionTypeIndex];
                    if (!succ) {
                        int code = object.optInt("code");
                        String error = object.optString("error");
                        ZSLog.info(TAG, actionType, "get token result code :" + code);
                        ZSLog.info(TAG, actionType, "get token result error :" + error);
                        return;
                    }
                    String token = object.optString("access_token");
                    String tokenType = object.optString("token_type");
                    String refreshToken = object.optString("refresh_token");
                    String opendId = object.optString("openid");
                    // expires_in arrives in seconds; optInt yields 0 when it is absent.
                    long expiresIn = object.optInt("expires_in"); // 秒

                    System.out.println("Thread print login callback--" + Thread.currentThread().getName());

                    ZSLog.info(TAG, actionType, "get token success-> token received");
                    ZSLog.info(TAG, actionType, "get token success-> token_type :" + tokenType);
                    ZSLog.info(TAG, actionType, "get token success-> refresh_token received");
                    ZSLog.info(TAG, actionType, "get token success-> openId :" + opendId);
                    ZSLog.info(TAG, actionType, "get token success-> expires_in :" + expiresIn);
                    // 添加到列表
                    UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(opendId);
                    // Converted to milliseconds to match isTokenExpired: 3600 s becomes 3,600,000
                    // ms, and expires_end is the current time plus that.
                    long expires_in = expiresIn * 1000;
                    userBean.setExpires_in(expires_in);
                    //当前 毫秒 + expires_in 毫秒 = 过期时间
                    long expires_end = System.currentTimeMillis() + expires_in;
                    userBean.setExpires_end(expires_end);
                    userBean.setRefreshToken(refreshToken);
                    userBean.setTokenType(tokenType);
                    userBean.setToken(token);
                    userBean.setOpenId(opendId);
                    // 如果返回了 Nickname
                    if (!TextUtils.isEmpty(object.optString("nickname"))) {
                        userBean.setNickName(object.optString("nickname"));
                    }
                    // The updated bean is saved before the global state is switched to logged in
                    // with the new token.
                    ZSUserBeanMgr.getInstance().addUserBean(userBean, getActionType());
                    // 修改 最近登陆用户 标志
                    ZSDataCache.getInstance().setLoginOpenId(opendId);
                    // 设置已登陆
                    ZSDataCache.getInstance().setLoginStatus(true);
                    // Token 储存
                    ZSDataCache.getInstance().setTokenType(tokenType);
                    ZSDataCache.getInstance().setAccessToken(token);
                    // Set last, so an exception in any earlier step leaves the method returning
                    // false.
                    referStatus = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // URL 参数赋值
        HashMap<String, Object> maps = LoginParams.getLoginMaps(parentActionType);
        try {
            maps.put("account", userBean.getAccount());
            maps.put("password", userBean.getPassword());
            maps.put("grant_type", "openplatformpwd");
            maps.put("type", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = URLUtil.getUrlToken();
        // Blocks until the request finishes; the return below reads whatever the listener wrote to
        // referStatus during this call.
        ZSHttpUtil.postSync(url, maps, listenter, parentActionType);
        return referStatus;
    }

    /**
     * 交换新的 accessToken
     * 同步
     */
    public static boolean referTokenSync(String openId, ZSActionType parentActionType) {
        referStatus = false;
        UserBean account = ZSUserBeanMgr.getInstance().getAccount(openId);
        // The stored bean's openId must equal the requested one, or nothing is sent.
        if (account == null || !account.getOpenId().equals(openId)) {
            ZSLog.error(TAG, parentActionType, "无玩家数据");
            return referStatus;
        }
        // Accounts whose getIsFormal() is false skip the refresh grant and are logged in again
        // with stored credentials; that call's result is returned directly.
        if (!account.getIsFormal()) {
            // 非正式用户，重新登录
            return loginAccountSync(account.getOpenId(), parentActionType);
        }
        String refresh_token = account.getRefreshToken();
        // Without a stored refresh token no request is sent and false is returned.
        if (!TextUtils.isEmpty(refresh_token)) {
            ZSLog.info(TAG, parentActionType, "doRefrshToken refresh_token present");
        } else {
            //refresh_token 异常
            ZSLog.error(TAG, parentActionType, "玩家数据refresh_token 异常");
            return referStatus;
        }

        // 刷新 params
        HashMap<String, Object> urlParams = new HashMap<>();
        urlParams.put("grant_type", "refresh_token");
        urlParams.put("refresh_token", refresh_token);
        // All requested scopes go in one space-separated string.
        urlParams.put("scope", "packageapi gateway pushapi redeemmallapi datareportapi offline_access " +
                "playerapi advertiseapi merchantapi commonapi");
        // 刷新listenter
        IZSHttpListenter listenter = new IZSHttpListenter(31) {
            @Override
            public void onSuccess(String data) {
                // Read before the try so the catch block can log under the same action type.
                int actionTypeIndex = getBoudle().getInt(ACTION_TYPE_KEY);
                ZSActionType actionType = ZSActionType.values()[actionTypeIndex];
                try {
                    ZSLog.info(TAG, actionType, "refer token result onSuccess");
                    JSONObject object = new JSONObject(data);
                    Boolean succ = object.optBoolean("success", true);
                    if (!succ) {
                        int code = object.optInt("code");
                        String error = object.optString("error");
                        ZSLog.info(TAG, actionType, "refer token result code :" + code);
                        ZSLog.info(TAG, actionType, "refer token result error :" + error);
                        return;
                    }
                    String token = object.optString("access_token");
                    String tokenType = object.optString("token_type");
                    String refreshToken = object.optString("refresh_token");
                    long expiresIn = object.optInt("expires_in"); // 秒
                    ZSLog.info(TAG, actionType, "refer token success-> token received");
                    ZSLog.info(TAG, actionType, "refer token success-> token_type :" + tokenType);
                    ZSLog.info(TAG, actionType, "refer token success-> refresh_token received");
                    ZSLog.info(TAG, actionType, "refer token success-> expires_in :" + expiresIn);
                    // 添加到列表
                    UserBean userBean = ZSUserBeanMgr.getInstance().getAccount(openId);
                    long expires_in = expiresIn * 1000;
                    userBean.setExpires_in(expires_in);
                    //当前 毫秒 + expires_in 毫秒 = 过期时间
                    long expires_end = System.currentTimeMillis() + expires_in;
                    userBean.setExpires_end(expires_end);
                    userBean.setRefreshToken(refreshToken);
                    userBean.setTokenType(tokenType);
                    userBean.setToken(token);
                    // 如果返回了 Nickname
                    if (!TextUtils.isEmpty(object.optString("nickname"))) {
                        userBean.setNickName(object.optString("nickname"));
                    }
                    ZSUserBeanMgr.getInstance().addUserBean(userBean, getActionType());
                    ZSDataCache.getInstance().setLoginStatus(true);
                    // Token 储存
                    ZSDataCache.getInstance().setTokenType(tokenType);
                    ZSDataCache.getInstance().setAccessToken(token);
                    referStatus = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    ZSLog.info(TAG, actionType, "refer token fail-> Exception :" + e.getMessage());
                }
            }
        };
        // The account's openId is attached to the listener's bundle before the request is sent.
        Bundle bundle = new Bundle();
        bundle.putString("openId", account.getOpenId());
        listenter.setBoudle(bundle);
        String url = URLUtil.getUrlToken();
        ZSHttpUtil.postSync(url, urlParams, listenter, parentActionType);
        return referStatus;
    }


    /**
     * 接口请求是否需要 判断 Token是否过期
     */
    private static boolean isNeedReferToken(int urlType) {
        // 只支持 以下请求类型
        boolean needToken = (urlType == 2
                || urlType == 5
                || urlType == 15
                || urlType == 27
                || urlType == 32
                || urlType == 23
                || urlType == 24
                || (urlType >= 7 && urlType <= 13));
        // The accepted types are 2, 5, 7 through 13, 15, 23, 24, 27 and 32; for example, 10
        // returns true and 14 returns false.
        return needToken;
    }
}
