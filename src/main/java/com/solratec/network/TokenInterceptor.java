/*
 * OkHttp interceptor that keeps requests authorized, using the tag and action type stored in each
 * request's Bundle tag. If TokenUtils reports the token expired, it refreshes before sending.
 * Otherwise it sends the request, refreshes and resends on 401, and logs in again and resends when
 * a token request gets 400. After a successful refresh or login, newResponse rebuilds the request
 * with the newly cached credentials. After a failed one, the request goes out unchanged. Either
 * way the request is resent at most once.
 */
package com.solratec.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.solratec.listener.IZSHttpListenter;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSUserBeanMgr;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private static final String TAG = "TokenInterceptor";
    /**
     * Tag value marking a token request. These requests get Basic app credentials and the
     * account's current refresh_token instead of the cached token header.
     */
    private static final int TAG_GET_TOKEN = 31; //token请求

    private Response doReferToken(Chain chain, ZSActionType actionType) throws IOException {
        Response response;
        Request request = chain.request();
        Bundle bundle = (Bundle) request.tag();
        // A request can name its account through "openId" in the tag. Otherwise the current login
        // openId is used.
        String openId = bundle.getString("openId", ZSDataCache.getInstance().getLoginOpenId());

        boolean result = TokenUtils.referTokenSync(openId, actionType);
        ZSLog.error(TAG, actionType, "刷新结果：" + result);
        String accessToken = ZSDataCache.getInstance().getAccessToken();
        // Only whether a token exists is logged, as "******" or empty, never the token itself.
        ZSLog.error(TAG, actionType, "当前token：" + (TextUtils.isEmpty(accessToken) ? "" : "******"));

        if (result) {
            response = newResponse(chain);
        } else {
            // When the refresh fails, the original request is still sent once, so the caller gets
            // the server's answer instead of an exception.
            response = chain.proceed(request);
        }
        return response;
    }

    private Response newResponse(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder originalBuilder = request.newBuilder();

        String accessToken = ZSDataCache.getInstance().getAccessToken();
        String tokenType = ZSDataCache.getInstance().getTokenType();

        // Set only when both parts are cached. For example, type "Bearer" and token "abc" give
        // "Bearer abc". Otherwise the request keeps any Authorization header copied by newBuilder.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenType)) {
            originalBuilder.header("Authorization", tokenType + " " + accessToken);
        }

        originalBuilder.addHeader("Content-Type", "application/json");

        request = chain.request();
        Bundle bundle = (Bundle) request.tag();
        int oldTag = bundle.getInt("tag");
        String openId = bundle.getString("openId", ZSDataCache.getInstance().getLoginOpenId());

        if (oldTag == TAG_GET_TOKEN) { //如果当前请求是token请求要加入refreshToken
            // For token requests the header is replaced by HTTP Basic built from getAppKey and
            // getAppScret joined by ":" and Base64-encoded without line breaks. For example, key
            // "k" and secret "s" encode "k:s" as "azpz".
            String basicCredentials = Base64.encodeToString((ZSDataCache.getInstance().getAppKey() + ":" + ZSDataCache.getInstance().getAppScret()).getBytes(), Base64.NO_WRAP);

            if (!TextUtils.isEmpty(basicCredentials) && !TextUtils.isEmpty("Basic")) {
                originalBuilder.header("Authorization", "Basic" + " " + basicCredentials);
            }
            originalBuilder.addHeader("Content-Type", "application/json");
            //刷新token
            String refreshToken = ZSUserBeanMgr.getInstance().getAccount(openId).getRefreshToken();
            RequestBody requestBody = request.body();
            // Only a FormBody is rewritten. Fields are copied in order with their encoded names
            // and values, except refresh_token, whose value becomes the account's stored refresh
            // token. Other body types are sent as they were.
            if (requestBody instanceof FormBody) {
                FormBody.Builder newFormBody = new FormBody.Builder();
                FormBody oldFormBody = (FormBody) request.body();
                for (int i = 0; i < oldFormBody.size(); i++) {
                    if (oldFormBody.encodedName(i).equals("refresh_token")) {
                        newFormBody.addEncoded(oldFormBody.encodedName(i), refreshToken);
                    } else {
                        newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                    }
                }
                //替换新的参数body
                originalBuilder.method(request.method(), newFormBody.build());
            }
        }
        // The rebuilt request goes down the chain once. Its response or exception goes to the
        // caller with no further retry here.
        Request newRequest = originalBuilder.build();
        return chain.proceed(newRequest);
    }

    /**
     * 自动登陆之后，允许再次重试
     */
    private Response doAutoLogin(Chain chain,String openId, ZSActionType actionType) throws IOException {
        Response response;
        // On success the request is rebuilt from the new login's cached credentials, and on
        // failure it is sent unchanged, as in doReferToken.
        boolean result = TokenUtils.loginAccountSync(openId,actionType);

        ZSLog.error(TAG, actionType, "自动登录结果：" + result);
        String accessToken = ZSDataCache.getInstance().getAccessToken();
        ZSLog.error(TAG, actionType, "自动登录token：" + (TextUtils.isEmpty(accessToken) ? "" : "******"));

        if (result) {
            response = newResponse(chain);
        } else {
            response = chain.proceed(chain.request());
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Bundle bundle = (Bundle) request.tag();
        int oldTag = bundle.getInt("tag");
        ZSActionType actionType = ZSActionType.values()[bundle.getInt(IZSHttpListenter.ACTION_TYPE_KEY)];
        // The decision uses the tag, so an expiry known in advance skips the first attempt and
        // goes straight to a refresh.
        if (TokenUtils.isTokenExpired(oldTag, actionType)) {
            return doReferToken(chain, actionType);
        } else {
            ZSLog.info(TAG, actionType, "tag - " + oldTag);
            Response response = chain.proceed(request);
            ZSLog.info(TAG, actionType, "response code :" + String.valueOf(response.code()));
            if (response.code() == 401) {
                // The failed response must be closed before chain.proceed is called again. OkHttp
                // refuses a new request while the previous response is still open, and closing it
                // also frees the connection.
                response.close();
                return doReferToken(chain, actionType);
            }
            //token请求返回400时，自动登录后重试
            if(response.code() == 400 && oldTag==TAG_GET_TOKEN){
                // Only a 400 on a token request triggers a fresh login. A 400 on any other
                // request, and every other status except 401, is returned as it came.
                response.close();
                return doAutoLogin(chain, bundle.getString("openId", ZSDataCache.getInstance().getLoginOpenId()),actionType);
            }
            return response;
        }
    }
}
