/*
 * Runs a one-at-a-time HTTP fetch on a shared thread pool: startRequest marks the request running
 * and submits a GetterTask, which takes the URL and parameters from the subclass, waits for the
 * controller to supply a user id, then opens the connection in fetch and reports the outcome
 * through the HttpListener. Subclasses supply buildParams, getUrl, getUserAgent, allowsEmptyParams
 * and canRetry, and may switch to POST, a JSON content type or accepting an empty 200 body. The
 * running flag and retryCount belong to each instance; a retry clears running and calls
 * startRequest again, which repeats the whole task, including the user-id wait.
 */
package com.zaltavik.analysis.basicdata.firebase;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseRequest {

    /**
     * Created lazily in startRequest with double-checked locking; volatile makes the constructed
     * pool visible to other threads, and one cached pool serves all instances of every subclass.
     */
    private static volatile ExecutorService executor;

    /**
     * ConcurrentHashMap rejects null values, which is why addParam drops null values, and empty
     * keys as well, instead of storing them.
     */
    protected Map<String, String> params = new ConcurrentHashMap<String, String>();
    private HttpListener listener;
    /**
     * Guards startRequest against a second concurrent run; it is set there and cleared by markIdle
     * on the task's exit paths.
     */
    private boolean running;
    private int retryCount;

    public void addParam(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        this.params.put(key, value);
    }
    /**
     * AbTestKeys.abTestValue must not be null, because ConcurrentHashMap.put throws NullPointerException on a
     * null value.
     */
    public void addAbParam() {
        this.params.put("ab", AbTestKeys.abTestValue);
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public abstract Map buildParams();
    public abstract boolean allowsEmptyParams();

    public boolean allowsEmptyBody() {
        return false;
    }
    public boolean acceptsJson() {
        return false;
    }

    public boolean usePost() {
        return false;
    }
    public abstract String getUrl();

    public abstract String getUserAgent();

    public abstract boolean canRetry();


    public boolean isRunning() {
        return running;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void increaseRetryCount() {
        retryCount += 1;
    }

    private void markIdle() {
        this.running = false;
    }

    public void startRequest() {
        // A call made while a task is in flight is ignored, so a retry must clear running through
        // markIdle before it calls back in.
        if (this.isRunning()) return;
        this.running = true;
        if (executor == null) {
            synchronized (BaseRequest.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        executor.execute(new GetterTask());
        if (ALYSDKConstant.sDebugLog) {
            LogUtil.debug("startRequest...");
        }
    }

    private String buildUrl(Map params, String url) {
        if (params == null) return url;
        if (params != null) {
            StringBuilder query = new StringBuilder();
            for (final Iterator i = params.keySet().iterator(); i.hasNext();) {
                final String key = (String) i.next();
                String value = (String) params.get(key);
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value becomes an empty string, so the key is still sent, as "key=".
                if (value == null) {
                    value = "";
                }
                try {
                    query.append(URLEncoder.encode(key, "UTF-8"));
                    query.append('=');
                    query.append(URLEncoder.encode(value, "UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    // well, You are using UTF-8.
                    // 如果endocde文本失败了，可能将会丢失一些信息
                }
            }
            if (url.isEmpty()) {
                return query.toString();
            } else if (url.contains("?")) {
                return url + "&" + query.toString();
            } else {
                return url + "?" + query.toString();
            }
        }

        return url;

    }

    private class GetterTask implements Runnable {

        public void run() {
            String baseUrl = getUrl();
            // A missing URL ends the task at once with failure code -400, before any parameters
            // are built.
            if (TextUtils.isEmpty(baseUrl)) {
                markIdle();
                if (listener != null) {
                    listener.onFailure("url is null", -400);
                }
                return;
            }
            try {
                Map map = buildParams();
                // A null map from buildParams, which FirebaseIdRequest returns before
                // initialization, ends the task without a callback: running is cleared but the
                // listener is not told.
                if (map == null) {
                    markIdle();
                    return;
                }
                // The device id is put into this.params, so it reaches the request only when
                // buildParams returned that same map.
                if (!map.containsKey(ParamKeys.DEVICE_ID_KEY)) {
                    addParam(ParamKeys.DEVICE_ID_KEY, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
                }
                Map finalMap = map;
                // The fetch waits until the controller supplies a user id, which is sent as
                // "token". An empty id sends nothing and fails like a failed lookup. Each callback
                // unregisters its own listener.
                AnalysisController.getInstance().registGetUserIdListener(new GetUerIdListener() {
                    @Override
                    public void onSuccess(String userId) {
                        // The token is added to this.params before fetch, so, like the device id,
                        // it is sent only when finalMap is that map. The listener is unregistered
                        // only after fetch returns.
                        if (!TextUtils.isEmpty(userId)) {
                            addParam("token", userId);
                            fetch(finalMap, baseUrl);
                        } else {
                            onFail("userid is empty");
                            return;
                        }
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }
                    @Override
                    public void onFail(String reason) {
                        markIdle();
                        if (listener != null) {
                            // Failure code 99999 marks a user-id failure, including an empty id
                            // passed on from onSuccess.
                            listener.onFailure("get userid has error " + reason, 99999);
                        }
                        AnalysisController.getInstance().unregistGetUserIdListener(this);
                    }
                });
            } catch (Throwable e) {
                // Anything thrown while building parameters or registering the listener is
                // reported with code 0 and the exception's text.
                e.printStackTrace();
                markIdle();
                if (listener != null) {
                    listener.onFailure(String.valueOf(e), 0);
                }
            }
        }

        private void fetch(Map map, String baseUrl) {
            // A null map passes this check only when the subclass allows empty params; buildUrl
            // then returns the base URL unchanged.
            if (map == null && !allowsEmptyParams()) {
                markIdle();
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
                markIdle();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask fail: url is null");
                }
                return;
            }

            HttpURLConnection conn = null;
            String body = "";
            int code = 0;

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Waits up to 25 seconds to connect and 15 seconds per read; a timeout lands in
                // the catch below and leaves body empty.
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setRequestMethod(usePost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx response ends with an empty body and goes
                // on to the retry or failure path.
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(false);
                if (acceptsJson()) {
                    conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE_KEY,
                            ParamKeys.CONTENT_TYPE_JSON);
                } else {
                    conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE_KEY,
                            ParamKeys.CONTENT_TYPE_FORM);
                }

                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT_KEY, ParamKeys.ACCEPT_VALUE);

                conn.setRequestProperty(ParamKeys.HEADER_ENCODING_KEY, ParamKeys.ENCODING_VALUE);

                String userAgent = getUserAgent();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug(ParamKeys.HEADER_USER_AGENT + ": " + userAgent);
                }
                if (!TextUtils.isEmpty(userAgent)) {
                    conn.setRequestProperty(ParamKeys.HEADER_USER_AGENT, userAgent);
                }
                code = conn.getResponseCode();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("GetterTask http code: " + code);
                }
                // Only a 200 response has its body read; any other code leaves body empty.
                switch (code) {
                    case 200:
                        InputStream input = conn.getInputStream();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        // ByteArrayOutputStream.toString() decodes the bytes with the platform
                        // default charset.
                        body = output.toString();
                        input.close();
                        output.close();
                        break;
                    default:
                        break;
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

            // The outcome is decided in this order: a non-empty body succeeds; an empty 200 body
            // succeeds only if allowsEmptyBody; otherwise canRetry chooses between starting over
            // and onFailure, which gets an empty message and the last code (0 if no response code
            // was read).
            if (!TextUtils.isEmpty(body)) {
                if (listener != null) {
                    listener.onSuccess(body, code);
                }
                markIdle();
            } else {
                if ((code == 200) && allowsEmptyBody()) {
                    if (listener != null) {
                        listener.onSuccess(body, code);
                    }
                    markIdle();
                } else if (canRetry()) {
                    // The count is raised before the restart so that canRetry sees it next time.
                    // With FirebaseIdRequest's limit of 3, and while canSend holds, failures at
                    // counts 0, 1 and 2 each retry, and a failure on the fourth attempt is
                    // reported. markIdle must come before startRequest, or the restart would be
                    // ignored.
                    increaseRetryCount();
                    markIdle();
                    startRequest();
                } else {
                    markIdle();
                    if (listener != null) {
                        listener.onFailure("", code);
                    }
                }
            }
        }
    }
}
