/*
 * Sends the SDK's HTTP GET and POST calls over one shared OkHttp client and reports each outcome
 * to an IZSHttpListenter. Each public method first passes the URL to
 * AlternativePingHelper.checkUrl, then builds a Request in getFinalRequest from the checked URL.
 * That request carries an Authorization header chosen by the listener's tag, a sanitized
 * User-Agent and, when the checked URL is the IP fallback, a Host header taken from the original
 * URL. The async paths enqueue the call and route the reply through handleResponse or
 * handleResponseError, while the sync paths block in commonPostSyns. The client's hostname
 * verifier accepts a normal match, or a host that is part of the configured fallback IP when the
 * certificate is valid for one of the configured domain names.
 */
package com.solratec.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSHttpCheckListenter;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.opencore.ZSApplication;
import com.solratec.util.DomainUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state apart from the shared client; every field and method is static.
 */
public class ZSHttpUtil {


    /**
     * Created lazily by getOkHttpClient, then reused by commonGet, commonPost and commonPostSyns
     * for every request.
     */
    private static OkHttpClient okHttpClient = null;
    /**
     * Content type for the JSON-string post bodies; form posts use FormBody's own type instead.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static String TAG = "ZSHttpUtil";

    /**
     * 获取OkHttpClient单例对象
     */
    public static OkHttpClient getOkHttpClient() {
        // Built on first use and kept for the life of the process.
        if (okHttpClient == null) {
            okHttpClient = getUnsafeOkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Uses the same 10-second timeouts and interceptor chain as the client built below, but keeps
     * OkHttp's default hostname verification.
     */
    private static OkHttpClient getSafeOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new NetworkIntercepter())
                .addInterceptor(new TokenInterceptor())
                .build();
    }

    private static String getUserAgent(Context context) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17 (JELLY_BEAN_MR1). Older devices, or a
        // failure on newer ones, fall back to the JVM's http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        // Escape control and non-ASCII characters, which are not allowed in header values
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        System.out.println("getUserAgent: " + sb.toString());
        return sb.toString();
    }

    private static OkHttpClient getUnsafeOkHttpClient() {

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Accepts the host if the platform's default verifier does. Otherwise the fallback
            // check gets a chance, which covers connections made to the configured IP rather than
            // to a domain name.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    if (defaultVerifier.verify(hostname, session)) {
                        return true;
                    }
                    return verifyFallbackHost(hostname, session, defaultVerifier);
                }
            });


            // Application interceptors run in the order they are added, so NetworkIntercepter sees
            // each request before TokenInterceptor does.
            return builder
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new NetworkIntercepter())
                    .addInterceptor(new TokenInterceptor()).build();
        } catch (Exception e) {
            // Wraps any builder failure, so callers of getOkHttpClient see an unchecked exception
            // and okHttpClient stays null for the next attempt.
            throw new RuntimeException(e);
        }
    }


    private static boolean verifyFallbackHost(String hostname, SSLSession session, HostnameVerifier verifier) {
        String ip = DomainUtil.getDomainNameIP();
        // Rejects the host unless it is a substring of the configured IP string, so a connection
        // to that IP can go on to the certificate check while other unmatched hosts fail here.
        if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(ip) || !ip.contains(hostname)) {
            return false;
        }
        // The session's certificate must then be valid for the host part of the main domain or,
        // failing that, of the token domain.
        return verifier.verify(hostOf(DomainUtil.getDomainName()), session)
                || verifier.verify(hostOf(DomainUtil.getTokenDomainName()), session);
    }

    private static String hostOf(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String host = domain.replaceAll("http://", "").replaceAll("https://", "");
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host;
    }

    /**
     * Every public get and post first resolves the URL through AlternativePingHelper. The resolved
     * URL is requested, while the original URL only chooses the Host header. Exceptions while
     * building the request are printed and reported to the callback as 2010004.
     */
    public static void get(String url, final IZSHttpListenter callBack, final ZSActionType actionType) {

        AlternativePingHelper.checkUrl(url, new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    // params is null here, so paramsToString leaves the checked URL unchanged.
                    Request request = getRequestForGet(checkedUrl, url, null, callBack, actionType);
                    commonGet(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        }, actionType);
    }

    public static void get(final String url, final HashMap<String, String> params, final IZSHttpListenter callBack, final ZSActionType actionType) {
        AlternativePingHelper.checkUrl(url, new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    Request request = getRequestForGet(checkedUrl, url, params, callBack, actionType);
                    commonGet(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        }, actionType);
    }

    /**
     * Sends params as a form-encoded body; the JSON-string overload below sends a raw JSON body
     * instead.
     */
    public static void post(final String url, final HashMap<String, Object> params, final IZSHttpListenter callBack, final ZSActionType actionType) {

        IZSHttpCheckListenter checkListener = new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    Request request = getRequestForPost(checkedUrl, url, params, callBack, actionType);
                    commonPost(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        };
        System.out.println("AlternativePingHelper : post->" + url);
        AlternativePingHelper.checkUrl(url, checkListener, actionType);

    }

    /**
     * Builds the same request as post(url, params, ...), but runs it through commonPostSyns and
     * passes true to checkUrl. The blocking execute() then ties up whichever thread checkUrl calls
     * onCall on.
     */
    public static void postSync(final String url, final HashMap<String, Object> params, final IZSHttpListenter callBack, final ZSActionType actionType) {

        IZSHttpCheckListenter checkListener = new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    Request request = getRequestForPost(checkedUrl, url, params, callBack, actionType);
                    commonPostSyns(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        };
        ZSLog.debug(TAG, actionType, "postSync " + Thread.currentThread().getName());
        AlternativePingHelper.checkUrl(url, checkListener, true, actionType);

    }

    /**
     * jsonStr is sent as given under MEDIA_TYPE_JSON; it is not parsed or validated here.
     */
    public static void post(final String url, final String jsonStr, final IZSHttpListenter callBack, final ZSActionType actionType) {
        AlternativePingHelper.checkUrl(url, new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    Request request = getRequestForPost(checkedUrl, url, jsonStr, callBack, actionType);
                    commonPost(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        }, actionType);

    }

    public static void postSync(final String url, final String jsonStr, final IZSHttpListenter callBack, final ZSActionType actionType) {
        AlternativePingHelper.checkUrl(url, new IZSHttpCheckListenter() {
            @Override
            public void onCall(String checkedUrl) {
                try {
                    Request request = getRequestForPost(checkedUrl, url, jsonStr, callBack, actionType);
                    commonPostSyns(request, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }
            }
        }, true, actionType);
    }

    private static void commonGet(Request request, final IZSHttpListenter callBack) {
        if (!allowNet()) {
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
            return;
        }
        // getFinalRequest returns null for an empty checked URL, and the method then returns
        // without calling the listener.
        if (request == null) {
            return;
        }
        try {
            Bundle bundel = (Bundle) request.tag();
            // The action type is read once and captured for the logging in both callbacks.
            final ZSActionType actionType = callBack.getActionType();
            // enqueue runs the call on OkHttp's dispatcher threads, so onFailure and onResponse,
            // and with them the listener, run off the calling thread.
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ZSLog.error(TAG, actionType, "Failure--->" + e.getMessage());
                    // Connection, timeout and cancellation errors all become ERR_URL_ERROR; the
                    // IOException message is only logged.
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ZSLog.info(TAG, actionType, "Response--->" + response);
                    if (callBack != null && response != null) {
                        // handleResponse reads the body, which consumes it, so the response cannot
                        // be read again after this call.
                        handleResponse(response, callBack);
                    }
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        }
    }

    private static void handleResponseError(Response response, IZSHttpListenter callBack) {
        ZSActionType actionType = callBack.getActionType();
        try {
            // string() reads the whole body into memory and closes it.
            String rspStr = response.body().string();
            if (TextUtils.isEmpty(rspStr)) {
                // An empty error body reports the HTTP status itself; for example, a 503 with no
                // body gives onFailed(503).
                callBack.onFailed(response.code());
                return;
            }
            ZSLog.info(TAG, actionType, "handleResponseError---> " + rspStr);
            JSONObject jsonObject = new JSONObject(rspStr);
            // The server's own code takes precedence over the HTTP status. {"code":401} reports
            // 401, and a JSON object without code reports 400. A body that is not a JSON object
            // throws JSONException and reports ERR_URL_ERROR.
            int code = jsonObject.optInt("code", 400);
            ZSLog.info(TAG, actionType, "handleResponseError---code : " + code);
            // Listeners tagged 31, the same tag that gets Basic auth in getFinalRequest, receive
            // 2050018 whatever the body says.
            if (callBack.getTag() == 31) {
                callBack.onFailed(2050018);
            } else {
                callBack.onFailed(code);
            }

        } catch (IOException e1) {
            ZSLog.error(TAG, actionType, "IOException--->" + e1.getMessage());
            e1.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        } catch (JSONException e2) {
            ZSLog.error(TAG, actionType, "JSONException--->" + e2.getMessage());
            e2.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        } catch (Exception e) {
            ZSLog.error(TAG, actionType, "Exception--->" + e.getMessage());
            e.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        }
    }

    private static void handleResponse(Response response, IZSHttpListenter callBack) {
        // Only a status of exactly 200 counts as success here. A 201 or 204 goes through
        // handleResponseError, whereas commonPostSyns accepts any 2xx.
        if (response.code() != 200) {
            handleResponseError(response, callBack);
            return;
        }
        ZSActionType actionType = callBack.getActionType();
        try {
            String rspStr = response.body().string();
            ZSLog.info(TAG, actionType, "handleResponse---> " + response.code());
            // The raw body string is passed on unparsed, so any business-level code inside it is
            // not checked here.
            callBack.onSuccess(rspStr);
        } catch (IOException e1) {
            ZSLog.error(TAG, actionType, "IOException--->" + e1.getMessage());
            e1.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        } catch (Exception e) {
            ZSLog.error(TAG, actionType, "Exception--->" + e.getMessage());
            e.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        }
    }

    /**
     * Blocks the calling thread, since execute() runs the call on the current thread. Only
     * IOException is caught here; other exceptions reach the catch in onCall, which prints them
     * and reports 2010004.
     */
    private static void commonPostSyns(Request request, final IZSHttpListenter callBack) {
        if (!allowNet()) {
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
            return;
        }
        if (request == null) {
            return;
        }

        try {

            Response response = getOkHttpClient().newCall(request).execute();
            ZSActionType actionType = callBack.getActionType();
            // isSuccessful accepts any status from 200 to 299, so a 204 reaches onSuccess here,
            // while handleResponse would report it as an error.
            if (response.isSuccessful()) {
                String rspStr = response.body().string();
                ZSLog.info(TAG, actionType, "commonPostSyns: " + response.code());
                callBack.onSuccess(rspStr);
            } else {
                ZSLog.info(TAG, actionType, "commonPostSyns : " + response.code());
                // Closing releases the connection without reading the error body. code() still
                // works on the closed response, so the HTTP status is reported rather than any
                // code field in the body.
                response.close();
                callBack.onFailed(response.code());
            }

        } catch (IOException e) {
            e.printStackTrace();
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        }
    }

    private static void commonPost(Request request, final IZSHttpListenter callBack) {
        if (!allowNet()) {
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
            return;
        }
        if (request == null) {
            return;
        }
        final ZSActionType actionType = callBack.getActionType();
        try {
            // Works like commonGet, except that onResponse has no null-response check and logs the
            // status before handing off.
            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ZSLog.error(TAG, actionType, "Failure--->" + e.getMessage());
                    callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (callBack != null) {
                        ZSLog.info(TAG, actionType, "response code : " + response.code());
                        handleResponse(response, callBack);
                    }
                }
            });
        } catch (Exception err) {
            // Unlike commonGet, a failure while enqueuing is reported without printing the stack
            // trace.
            callBack.onFailed(ZSCodeConstants.ERR_URL_ERROR);
        }
    }


    private static Request getFinalRequest(RequestBody requestBody, String checkedUrl, String originUrl, final IZSHttpListenter callBack, final ZSActionType actionType) {
        // A null or empty checked URL yields no request, and commonGet, commonPost and
        // commonPostSyns then stop without notifying the listener.
        if (checkedUrl == null || "".equals(checkedUrl)) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        String accessToken = "";
        String tokenType = "";
        int tag = callBack.getTag();
        // Tags 1 and 26 send no Authorization. Tags 4 and 31 use Basic auth built from the cached
        // app key and secret. Every other tag uses the cached token type and access token.
        if (tag == 1 || tag == 26) {
            accessToken = "";
            tokenType = "";
        } else if (tag == 4 || tag == 31) {
            String key = ZSDataCache.getInstance().getAppKey() + ":" + ZSDataCache.getInstance().getAppScret();
            // NO_WRAP keeps the Base64 output on one line, which a header value needs. For
            // example, key k and secret s encode "k:s" as azpz.
            accessToken = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
            tokenType = "Basic";
        } else {
            accessToken = ZSDataCache.getInstance().getAccessToken();
            tokenType = ZSDataCache.getInstance().getTokenType();
        }

        // The header is set only when both parts are non-empty; for example, type Bearer with
        // token abc gives "Bearer abc". A missing cached token leaves the request without
        // Authorization, and the log line masks the token.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenType)) {
            String token = tokenType + " " + accessToken;
            ZSLog.info(TAG, actionType, "Authorization: " + tokenType + " ***");
            builder.header("Authorization", token);
        }

        builder.addHeader("Content-Type", "application/json");
        // Removing the header first leaves a single User-Agent value, which getUserAgent rebuilds
        // on every request.
        builder.removeHeader("User-Agent");
        builder.addHeader("User-Agent", getUserAgent(ZSApplication.getApplication()));
        // When the request goes to the IP fallback, keep the original domain in the Host header
        if (checkedUrl.contains(DomainUtil.getDomainNameIP())) {
            // Token domains are tested before the main domain, so an origin URL matching both is
            // sent with the token domain as Host. Only the scheme is stripped, so a port or path
            // in the configured domain would stay in the Host value.
            if (originUrl.contains(DomainUtil.getTokenDomainName()) || originUrl.contains(DomainUtil.getTokenDomainNameBeiyong())) {
                builder.addHeader("Host", DomainUtil.getTokenDomainName().replaceAll("http://", "").replaceAll("https://", ""));
            } else if (originUrl.contains(DomainUtil.getDomainName()) || originUrl.contains(DomainUtil.getDomainNameBeyong())) {
                builder.addHeader("Host", DomainUtil.getDomainName().replaceAll("http://", "").replaceAll("https://", ""));
            }
        }
        // A non-null body makes a POST; getRequestForGet passes null, which gives a GET.
        if (requestBody != null) {
            builder.post(requestBody)
                    .url(checkedUrl);
        } else {
            builder.get()
                    .url(checkedUrl);
        }
        // The listener's own Bundle is changed in place and attached as the request tag, which
        // commonGet reads back through request.tag(). Reusing a listener overwrites the stored
        // action type.
        callBack.getBoudle().putInt(IZSHttpListenter.ACTION_TYPE_KEY, actionType.ordinal());
        builder.tag(callBack.getBoudle());
        return builder.build();

    }

    private static Request getRequestForGet(String checkedUrl, String originUrl, HashMap<String, String> params, final IZSHttpListenter callBack, final ZSActionType actionType) {
        // The query string is added to checkedUrl only; originUrl stays bare for the Host matching
        // in getFinalRequest.
        return getFinalRequest(null, paramsToString(checkedUrl, params), originUrl, callBack, actionType);
    }

    private static Request getRequestForPost(String checkedUrl, String originUrl, Map<String, Object> params, final IZSHttpListenter callBack, final ZSActionType actionType) {
        // A null map yields an empty form body, so the request is still sent as a POST.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        FormBody.Builder formBody = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                // String.valueOf turns a null value into the text "null", and FormBody URL-encodes
                // both keys and values.
                formBody.add(key, String.valueOf(params.get(key)));
            }
        }
        RequestBody requestBody = formBody.build();
        // Only the keys are logged, not the values.
        ZSLog.info(TAG, actionType, "getRequestForPost: " + params.keySet());
        return getFinalRequest(requestBody, checkedUrl, originUrl, callBack, actionType);

    }

    private static Request getRequestForPost(String checkedUrl, String originUrl, String jsonStr, final IZSHttpListenter callBack, final ZSActionType actionType) {
        // The utf-8 charset in MEDIA_TYPE_JSON decides how jsonStr is encoded into bytes.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonStr);
        return getFinalRequest(body, checkedUrl, originUrl, callBack, actionType);
    }

    private static String paramsToString(String url, HashMap<String, String> params) {
        // Null or empty params return url unchanged.
        if (params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder(url);
            // Starts the query with ?, or continues an existing query with & when url already
            // contains one.
            if (url.indexOf("?") == -1) {
                builder.append("?");
            } else {
                builder.append("&");
            }

            // i counts only appended entries, so a skipped null key never causes a leading &. For
            // example, {a=1, b=2} on u gives u?a=1&b=2, in HashMap iteration order.
            int i = 0;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                // Values are appended without URL encoding, and a null value appears as the text
                // null.
                Object value = entry.getValue();
                if (k == null) {
                    continue;
                }

                if (i == 0) {
                    builder.append(k);
                    builder.append("=");
                    builder.append(value);
                } else {
                    builder.append("&");
                    builder.append(k);
                    builder.append("=");
                    builder.append(value);
                }
                i++;
            }
            return builder.toString();
        }
        return url;
    }

    /**
     * Checked at the start of commonGet, commonPost and commonPostSyns; it returns true in every
     * case here.
     */
    private static boolean allowNet() {
        return true;
    }
}
