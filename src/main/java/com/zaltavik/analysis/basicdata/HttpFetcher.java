/*
 * Runs one HTTP GET or POST per instance on a cached thread pool shared by all instances, and
 * reports the outcome to a single HttpListener. Subclasses supply the URL, parameters and user
 * agent, and decide about null parameters, empty bodies and retry. start marks the instance
 * running and queues a FetchTask, which builds the request, reads a 200 body and then takes the
 * success, retry or failure path. The running flag stops a second start from queueing a parallel
 * task, so each early return and each outcome branch of FetchTask clears it, and resend clears it
 * first so it can restart from inside a callback.
 */
package com.zaltavik.analysis.basicdata;

import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.text.ParamsFormatter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

public abstract class HttpFetcher {
    private HttpListener listener;
    private int retryCount;
    private boolean running;

    /**
     * Extra key/value pairs kept beside getParams. A ConcurrentHashMap, because FetchTask writes
     * the device id here from a pool thread while callers may add their own pairs.
     */
    protected Map<String, String> extraParams = new ConcurrentHashMap<>();

    /**
     * Created once, on the first start, by double-checked locking; volatile so that a thread
     * seeing it non-null also sees the fully built pool.
     */
    private static volatile ExecutorService executor;

    public void addAbTestParam(){
        // Copies whatever AbTestKeys.abTestValue holds now; UserDataManager.parseAbTestResponse
        // updates it after each A/B reply.
        extraParams.put("ab",AbTestKeys.abTestValue);
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount(){
        retryCount++;
    }

    private void clearRunning(){
        running = false;
    }

    /**
     * Sends again at once, also from inside the listener, where running is still set.
     */
    public void resend() {
        incrementRetryCount();
        // Without this, start would return at once, because the success callbacks run before
        // FetchTask clears running.
        clearRunning();
        start();
    }

    public void start() {
        // A second start while a task is queued or in flight is ignored.
        if (isRunning()) return;
        running = true;
        if (executor == null) {
            synchronized (HttpFetcher.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        // Cached pool: each task gets an idle or new thread, so requests from different fetchers
        // run side by side.
        executor.execute(new FetchTask());
        if(ALYSDKConstant.sDebugLog) LogUtil.debug("startRequest...");
    }

    public abstract Map getParams();

    public abstract String getUrl();

    public abstract String getUserAgent();

    public abstract boolean allowsNullParams();

    public abstract boolean shouldRetry();

    public void addParam(String key, String value){
        if(!TextUtils.isEmpty(key) && value != null){
            extraParams.put(key, value);
        }
    }

    public boolean isPost() {
        return false;
    }

    public boolean acceptsEmptyBody() {
        return false;
    }

    public boolean useAlternateHeader(){
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getRetryCount() {
        return retryCount;
    }

    private String buildUrl(Map params, String url) {

        if (params == null) {
            return url;
        }

        if (params != null) {
            final StringBuilder sb = new StringBuilder();
            for (final Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
                String name = i.next();
                String value = (String) params.get(name);
                if (sb.length() > 0)
                    sb.append('&');
                if (value == null) {
                    value = "";
                }
                try {
                    sb.append(URLEncoder.encode(name, "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException ignore) {
                }
            }

            if(url.isEmpty()){
                return sb.toString();
            }else{
                if(url.contains("?")){
                    return url + "&" + sb.toString();
                }else{
                    return url + "?" + sb.toString();
                }
            }
        }

        return url;
    }

    private class FetchTask implements Runnable {
        @Override
        public void run() {
            // Runs on the pool thread, so getUrl, getParams and getUserAgent are all called off
            // the caller's thread.
            final String baseUrl = getUrl();

            if (TextUtils.isEmpty(baseUrl)) {
                clearRunning();
                if (listener != null) {
                    // The failure code here is set locally; no request was made.
                    listener.onFailure("url is null", -400);
                }
                return;
            }

            Map map = null;
            try {
                map = getParams();

                // The device id is added only to a non-empty map that lacks it. It goes into
                // extraParams, not into map, so this call's URL or body is built from map as
                // returned.
                if (map != null && map.size() > 0 && !map.containsKey(ParamKeys.DEVICE_ID_KEY)) {
                    addParam(ParamKeys.DEVICE_ID_KEY, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // When allowsNullParams is true, a null map still proceeds: buildUrl returns the base
            // URL unchanged, and a POST sends an empty body. This return makes no listener
            // callback.
            if (map == null && !allowsNullParams()) {
                clearRunning();
                if (ALYSDKConstant.sDebugLog) LogUtil.debug("GetterTask fail: map is null");
                return;
            }

            // GET carries the parameters in the query string; POST keeps the URL bare and sends
            // them in the body below.
            final String urlStr = isPost() ? baseUrl : buildUrl(map, baseUrl);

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
                clearRunning();
                if (ALYSDKConstant.sDebugLog) LogUtil.debug("GetterTask fail: url is null");
                return;
            }

            HttpURLConnection conn = null;
            InputStream input = null;
            OutputStream out = null;
            String response = "";
            int responseCode = 0;

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 25 s and each read up to 15 s; a timeout is caught
                // below and ends with an empty response.
                conn.setConnectTimeout(25 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setUseCaches(false);

                conn.setRequestMethod(isPost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx reply counts as a non-200 result and leads
                // to retry or failure.
                conn.setInstanceFollowRedirects(false);

                if (isPost()) {
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.VALUE_FORM_URLENCODED);
                } else {
                    conn.setDoOutput(false);
                    if(useAlternateHeader()) {
                        conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.VALUE_SIGN_ALT);
                    } else {
                        conn.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.VALUE_DEFAULT);
                    }
                }
                conn.setRequestProperty(ParamKeys.HEADER_ACCEPT, ParamKeys.VALUE_ACCEPT);
                conn.setRequestProperty(ParamKeys.HEADER_ENCODING, ParamKeys.VALUE_ENCODING);

                final String ua = getUserAgent();

                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug(ParamKeys.HEADER_USER_AGENT + ": " + ua);
                }

                if (!TextUtils.isEmpty(ua)) {
                    conn.setRequestProperty(ParamKeys.HEADER_USER_AGENT, ua);
                }

                if(isPost()) {
                    out = conn.getOutputStream();
                    // Same encoding as the GET query, built against an empty URL so that only the
                    // pairs are sent.
                    final byte[] sendData = buildUrl(map, "").getBytes("UTF-8");
                    out.write(sendData);
                    out.close();
                }

                responseCode = conn.getResponseCode();

                if (ALYSDKConstant.sDebugLog)
                    LogUtil.debug("GetterTask http code: " + responseCode);

                // Only a 200 body is read; for any other code, response stays empty and the checks
                // below treat it as no data.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    input = conn.getInputStream();
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    final short BUFFER_SIZE = 4096;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = input.read(buffer)) != -1) {
                        output.write(buffer, 0, n);
                    }

                    // Decoded with the platform default charset.
                    response = output.toString();

                    input.close();
                    output.close();

                }
            } catch (Exception e) {
                // Any failure here, including a timeout, leaves response empty and responseCode at
                // its last value, which is 0 if no status was read.
                LogUtil.debug("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {
                try {
                    // The catch also absorbs the case where openConnection threw and conn is still
                    // null.
                    conn.disconnect();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

            // A non-empty response implies a 200 here. The listener runs before running is
            // cleared, so isRunning is still true inside onSuccess, and only resend can restart
            // from there.
            if (!TextUtils.isEmpty(response)) {
                if (listener != null) {
                    listener.onSuccess(response, responseCode);
                }
                clearRunning();
            } else if (responseCode == HttpURLConnection.HTTP_OK && acceptsEmptyBody()) {
                if (listener != null) {
                    listener.onSuccess(response, responseCode);
                }
                clearRunning();
            } else if (shouldRetry()) {
                // The retry is immediate, with no delay. shouldRetry can read getRetryCount to
                // bound the attempts, since the count grows by one per retry.
                incrementRetryCount();
                clearRunning();
                start();
            } else {
                clearRunning();
                if (listener != null) {
                    // The failure passes an empty message and the HTTP code, which is 0 when no
                    // status was received.
                    listener.onFailure("", responseCode);
                }
            }
        }
    }

}
