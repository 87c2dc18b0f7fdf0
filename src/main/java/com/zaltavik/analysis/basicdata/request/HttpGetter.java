/*
 * Runs an HTTP request on a shared thread pool and reports the outcome through an HttpListener.
 * startRequest marks the instance running and queues a GetterTask. The task asks the subclass for
 * the URL and params, waits for the controller to supply a user id, and adds that id as the token
 * param. It then opens the connection, reads a 200 body and picks success, retry or failure.
 * Subclasses supply the URL, params, user agent and retry policy through abstract hooks. A retry
 * goes back through startRequest, so params are rebuilt on every attempt.
 */
package com.zaltavik.analysis.basicdata.request;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpGetter {
    /**
     * Set in startRequest and cleared by markFinished when a task ends. While it is true, further
     * startRequest calls return without queuing anything.
     */
    private boolean running;
    /**
     * Created lazily with double-checked locking, and shared by all HttpGetter instances. volatile
     * lets other threads see the fully built pool.
     */
    private static volatile ExecutorService EXECUTOR;
    private HttpListener listener;
    private int retryCount;
    /**
     * A ConcurrentHashMap because putParam writes to it from the worker thread and from the
     * user-id callback, and buildParams may hand this same map back. It rejects null keys and
     * values.
     */
    protected Map<String, String> params = new ConcurrentHashMap<>();

    public void addAbTestParam() {
        params.put("ab", AbTestKeys.abTestValue);
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        ++retryCount;
    }

    private void markFinished() {
        running = false;
    }

    public void startRequest() {
        if (isRunning()) {
            return;
        }
        // Set before the task is queued, so an immediate second call is ignored rather than
        // starting a parallel request.
        running = true;
        if (EXECUTOR == null) {
            synchronized (HttpGetter.class) {
                if (EXECUTOR == null) {
                    EXECUTOR = Executors.newCachedThreadPool();
                }
            }
        }
        EXECUTOR.execute(new GetterTask());
        if (ALYSDKConstant.sDebugLog) {
            LogUtil.debug("startRequest...");
        }
    }

    public void putParam(String key, String value) {
        // Drops empty keys and null values instead of letting the ConcurrentHashMap throw. An
        // empty value string is still stored.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        params.put(key, value);
    }

    private class GetterTask implements Runnable {

        @Override
        public void run() {
            final String baseUrl = getUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                markFinished();
                if (listener != null) {
                    listener.onFailure("url is null", -400);
                }
                return;
            }

            Map map = null;
            try {
                map = buildParams();
                // A null map ends the attempt with no listener call, unlike the empty-URL case
                // above, which reports onFailure.
                if (map == null) {
                    markFinished();
                    return;
                }
                // The device id is added only when buildParams did not provide one.
                if (!map.containsKey(ParamKeys.DEVICE_ID_KEY)) {
                    putParam(ParamKeys.DEVICE_ID_KEY, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
                }
                final Map finalMap = map;
                // The request is sent only once a user id is available as token
                AnalysisController.getInstance().registGetUserIdListener(new GetUerIdListener() {
                    @Override
                    public void onSuccess(String userId) {
                        if(!TextUtils.isEmpty(userId)){
                            // When buildParams returned this params field, as AfidRequest does,
                            // the token added here lands in finalMap and so reaches the query
                            // string.
                            putParam("token", userId);
                            request(finalMap, baseUrl);
                        } else {
                            onFail("userid is empty");
                            return;
                        }
                        // Unregistered here only after a non-empty id; the empty case goes through
                        // onFail, which unregisters itself.
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        markFinished();
                        if (listener != null) {
                            listener.onFailure("get userid has error " + errorMessage, 99999);
                        }
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                markFinished();
                if (listener != null) {
                    listener.onFailure(String.valueOf(e), 0);
                }
            }
        }

        private void request(Map map, String baseUrl) {
            int code = 0;
            String body = "";
            // map is never null here, because run returns before registering the listener when
            // buildParams gives null.
            if (map != null || allowsNullParams()) {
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
                    markFinished();
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug("GetterTask fail: url is null");
                    }
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(25000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    // isPost only changes the method name. With setDoOutput(false) no body is
                    // written, so params still travel in the query string built above.
                    conn.setRequestMethod(isPost() ? "POST" : "GET");
                    // Redirects are not followed, so a 3xx code leaves body empty and falls
                    // through to the retry or failure branch below.
                    conn.setInstanceFollowRedirects(false);
                    conn.setDoOutput(false);
                    // Subclasses choose the header value through needsSignHeader. Accept and
                    // Accept-Charset are always sent.
                    if (needsSignHeader()) {
                        conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE,
                                ParamKeys.CONTENT_TYPE_JSON);
                    } else {
                        conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE,
                                ParamKeys.VALUE_FORM_URLENCODED);
                    }
                    conn.setRequestProperty(ParamKeys.HEADER_ACCEPT,
                            ParamKeys.VALUE_ACCEPT);
                    conn.setRequestProperty(ParamKeys.HEADER_ENCODING,
                            ParamKeys.VALUE_ENCODING);
                    String ua = getUserAgent();
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug(ParamKeys.USER_AGENT_HEADER + ": " + ua);
                    }
                    if (!TextUtils.isEmpty(ua)) {
                        conn.setRequestProperty(ParamKeys.USER_AGENT_HEADER, ua);
                    }
                    // Any exception here or while reading leaves body empty, and code stays 0 if
                    // no response arrived. Both count as a failed attempt below.
                    code = conn.getResponseCode();
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug("GetterTask http code: " + code);
                    }

                    // Only a 200 response body is read; every other code keeps body empty.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        byte[] bf = new byte[4096];
                        int count;
                        while ((count = is.read(bf)) != -1) {
                            os.write(bf, 0, count);
                        }
                        // ByteArrayOutputStream.toString decodes the bytes with the platform
                        // default charset.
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
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                markFinished();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask fail: map is null");
                }
                return;
            }

            // A non-empty body is a success. An empty 200 succeeds only when acceptsEmptyBody
            // allows it; otherwise canRetry decides. With a limit of getRetryCount() < 3, counts
            // 0, 1 and 2 each allow a retry, so a request that keeps failing makes four attempts
            // before onFailure.
            if (!TextUtils.isEmpty(body)) {
                if (listener != null) {
                    listener.onSuccess(body, code);
                }
                markFinished();
            } else if ((code == 200) && acceptsEmptyBody()) {
                if (listener != null) {
                    listener.onSuccess(body, code);
                }
                markFinished();
            } else if (canRetry()) {
                incrementRetryCount();
                // markFinished must run before startRequest, or isRunning would still be true and
                // the retry would be dropped.
                markFinished();
                startRequest();
            } else {
                markFinished();
                if (listener != null) {
                    listener.onFailure("", code);
                }
            }
        }

    }

    /**
     * Appends URL-encoded key=value pairs in the map's iteration order, which a ConcurrentHashMap
     * does not sort. For example, base /p with {a: 1} gives /p?a=1, and a base already holding ?
     * gets &a=1 instead. An empty base returns just a=1, and an empty map still adds a trailing ?
     * or &.
     */
    private String buildUrl(Map params, String url) {
        if (params == null) {
            return url;
        }
        if (params != null) {
            StringBuilder str = new StringBuilder();
            Set<String> keys = params.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next(), val = (String) params.get(key);
                if (str.length() > 0) {
                    str.append('&');
                }
                if (val == null) {
                    val = "";
                }
                try {
                    str.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(val, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (url.isEmpty()) {
                return str.toString();
            } else if (url.contains("?")) {
                return url + "&" + str.toString();
            } else {
                return url + "?" + str.toString();
            }

        }
        return url;
    }

    /**
     * Returns the map to send, or null to stop the request without a listener call. It is called
     * on the worker thread for each attempt.
     */
    public abstract Map buildParams();

    public abstract boolean allowsNullParams();

    /**
     * When true, a 200 with an empty body is reported as success instead of going to the retry
     * check.
     */
    public boolean acceptsEmptyBody() {
        return false;
    }

    /**
     * Default: use VALUE_FORM_URLENCODED rather than CONTENT_TYPE_JSON.
     */
    public boolean needsSignHeader() {
        return false;
    }

    public abstract String getUrl();

    public boolean isRunning() {
        return running;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public abstract String getUserAgent();

    /**
     * Consulted only after an attempt that produced no body. The count is incremented before the
     * restart, so getRetryCount reflects the retries made so far.
     */
    public abstract boolean canRetry();

    public boolean isPost() {
        return false;
    }
}
