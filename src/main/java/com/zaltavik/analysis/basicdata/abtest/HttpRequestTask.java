/*
 * Sends one HTTP request per start on a shared cached thread pool, with parameters in the URL
 * query string. Subclasses supply the URL, parameters, user agent, auth choice and retry policy.
 * startRequest marks the task running and submits a RequestWorker. The worker builds the
 * parameters, adds the app key if it is absent, and then waits for the controller's user id, which
 * it adds as the token before sending. The result goes to the HttpListener, and every return path
 * in sendRequest clears running so that a retry or a later start can proceed.
 */
package com.zaltavik.analysis.basicdata.abtest;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.AbTestKeys;
import com.zaltavik.analysis.basicdata.HttpListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.text.ParamsFormatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpRequestTask {

    /**
     * Written by putParam from worker and callback threads. The same map persists across retries,
     * so entries from earlier attempts remain, and the token is overwritten on each attempt.
     */
    protected Map<String, String> params = new ConcurrentHashMap<String, String>();
    /**
     * Created lazily on the first start with double-checked locking. volatile publishes the pool
     * to other threads, and one pool serves every task instance.
     */
    private static volatile ExecutorService EXECUTOR;
    private HttpListener listener;
    private boolean running;
    private int retryCount;

    /**
     * Writes directly into params without putParam's checks; ConcurrentHashMap rejects null
     * values, so a null value throws here.
     */
    public void addAbTestKey() {
        params.put("ab", AbTestKeys.abTestValue);
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }


    public abstract Map buildParams();
    public abstract boolean allowEmptyParams();
    /**
     * Overriding this to true makes a 200 response with an empty body a success; otherwise such a
     * response falls through to retry or failure.
     */
    public boolean allowEmptyBody() { return false; }
    public boolean useBasicAuth() { return false; }
    public abstract String getUrl();
    public boolean isRunning() {
        return running;
    }
    public int getRetryCount() {
        return retryCount;
    }
    public void incrementRetryCount() {
        retryCount++;
    }
    private void resetRunning() {
        this.running = false;
    }

    public abstract String getUserAgent();
    public abstract boolean shouldRetry();

    /**
     * Returns early while a request is in flight. The retry path clears running just before
     * calling this again, so the restart is not swallowed.
     */
    public void startRequest() {
        if (isRunning()) {
            return;
        }
        running = true;
        if (EXECUTOR == null) {
            synchronized (HttpRequestTask.class) {
                if (EXECUTOR == null) {
                    EXECUTOR = Executors.newCachedThreadPool();
                }
            }
        }
        EXECUTOR.execute(new RequestWorker());
        if (ALYSDKConstant.sDebugLog) LogUtil.debug("startRequest...");
    }

    private class RequestWorker implements Runnable {
        @Override
        public void run() {
            // An empty URL fails at once with code -400, before any parameters are built.
            final String baseUrl = getUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                resetRunning();
                if (listener != null) {
                    listener.onFailure("url is null", -400);
                }
                return;
            }
            try {
                // AbTestInfoTask returns params itself here, so the app key and token put below
                // land in the same map that finalMap refers to.
                Map map = buildParams();
                if (map == null) {
                    return;
                }
                // putParam writes into params, not into map; the two are the same object only when
                // buildParams returns params.
                if (!map.containsKey(ParamKeys.APP_KEY_PARAM)) {
                    putParam(ParamKeys.APP_KEY_PARAM, DeviceUtils.getAppKey(AnalysisController.getInstance().getContext()));
                }

                final Map finalMap = map;
                // The request is only sent once a user id is available; it is added as the token
                AnalysisController.getInstance().registGetUserIdListener(new GetUerIdListener() {
                    @Override
                    public void onSuccess(String id) {
                        if (!TextUtils.isEmpty(id)) {
                            putParam("token", id);
                            // sendRequest runs inline, so the network call happens on whichever
                            // thread delivers the user id.
                            sendRequest(finalMap, baseUrl);
                        } else {
                            // An empty id takes the onFail path, which clears running, reports
                            // code 99999 and unregisters this listener.
                            onFail("userid is empty");
                            return;
                        }
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }

                    @Override
                    public void onFail(String failReason) {
                        resetRunning();
                        if (listener != null) {
                            listener.onFailure("get userid has error " + failReason, 99999);
                        }
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }
                });
            } catch (Throwable t) {
                // Any throwable while building parameters or registering the listener is reported
                // with code 0 and the throwable's text.
                t.printStackTrace();
                resetRunning();
                if (listener != null) {
                    listener.onFailure(String.valueOf(t), 0);
                }
            }
        }

        private void sendRequest(Map map, String baseUrl) {
            // Only a null map stops here; an empty map still proceeds and gives a URL ending in
            // "?".
            if (map == null && !allowEmptyParams()) {
                resetRunning();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask fail: map is null");
                }
                return;
            }
            String urlStr = buildUrl(map, baseUrl);
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("GetterTask urlStr: " + urlStr);
                LogUtil.debug("GetterTask param: " + ParamsFormatter.formatParams(map));
            }
            URL url = null;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null) {
                resetRunning();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask fail: url is null");
                }
                return;
            }
            HttpURLConnection conn = null;
            // Stays 0 when the connection fails before a response, and that 0 is what onFailure
            // receives.
            int code = 0;
            String body = "";
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Two-second connect and read timeouts. A timeout throws and is caught below,
                // leaving code at 0 and body empty, which leads to retry or failure.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setUseCaches(false);
                conn.setRequestMethod(usePost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx response is handled like any other non-200
                // code: empty body, then retry or failure.
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(false);
                if (useBasicAuth()) {
                    conn.setRequestProperty(ParamKeys.HEADER_AUTH, ParamKeys.AUTH_BASIC);
                } else {
                    conn.setRequestProperty(ParamKeys.HEADER_AUTH, ParamKeys.AUTH_DEFAULT);
                }
                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT, ParamKeys.ACCEPT_VALUE);
                conn.setRequestProperty(ParamKeys.HEADER_CONTENT, ParamKeys.CONTENT_VALUE);
                String ua = getUserAgent();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug(ParamKeys.HEADER_USER_AGENT + ": " + ua);
                }
                if (!TextUtils.isEmpty(ua)) {
                    conn.setRequestProperty(ParamKeys.HEADER_USER_AGENT, ua);
                }
                // getResponseCode sends the request; only a 200 response has its body read.
                code = conn.getResponseCode();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask http code: " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] bf = new byte[4096];
                    int count;
                    while ((count = is.read(bf)) != -1) {
                        os.write(bf, 0, count);
                    }

                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    body = os.toString();
                    is.close();
                    os.close();
                }
            } catch (Exception e) {
                LogUtil.debug("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    conn.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Any non-empty body counts as success; only the 200 branch fills body.
            if (!TextUtils.isEmpty(body)) {
                if (listener != null) {
                    listener.onSuccess(body, code);
                }
                resetRunning();
                return;
            }

            if (code == 200 && allowEmptyBody()) {
                if (listener != null) {
                    listener.onSuccess(body, code);
                }
                resetRunning();
                return;
            }
            // Raises the counter before restarting, then clears running so startRequest does not
            // return early. The new worker repeats the whole flow, including the wait for the user
            // id.
            if (shouldRetry()) {
                incrementRetryCount();
                resetRunning();
                startRequest();
                return;
            }
            resetRunning();
            if (listener != null) {
                // The final failure carries an empty message and the last code: 0 after an
                // exception, otherwise the HTTP status.
                listener.onFailure("", code);
            }
        }
    }

    public void putParam(String key, String value) {
        // Entries with an empty or null key, or a null value, are ignored without notice; an
        // empty-string value is kept.
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    private String buildUrl(Map params, String orginUrl) {
        if (params == null) {
            return orginUrl;
        }
        String url = orginUrl;
        if (params != null) {
            StringBuilder query = new StringBuilder();
            for (Object key : params.keySet()) {
                String value = (String) params.get(key);
                if (query.length() > 0) {
                    query.append('&');
                }
                if (value == null) {
                    // A null value is encoded as an empty string, giving "key=".
                    value = "";
                }
                try {
                    query.append(URLEncoder.encode((String) key, "UTF-8"));
                    query.append('=');
                    query.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (url.isEmpty()) {
                url = query.toString();
            } else {
                if (url.contains("?")) {
                    url = url + "&" + query.toString();
                } else {
                    url = url + "?" + query.toString();
                }
            }
        }
        return url;
    }

    /**
     * Changes only the request method; parameters still travel in the query string and no body is
     * written.
     */
    public boolean usePost() {
        return false;
    }

}
