/*
 * Runs one HTTP request per start() call on a shared cached thread pool and reports the outcome to
 * an HttpListener. Subclasses supply the URL, query parameters, body, User-Agent and retry
 * decision through the abstract methods. PosterTask reads these on a worker thread, appends the
 * parameters to the URL as an encoded query, sends a GET or POST, and reads the body only on
 * status 200. The isRunning flag is set by start() and cleared by PosterTask as it finishes, so
 * calling start() again while a request is in flight does nothing. The response field holds the
 * latest attempt's body and is reset at the start of each run.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractHttpPoster {

    /**
     * True from start() until PosterTask finishes; while set, start() will not queue another task
     * for this poster.
     */
    private boolean isRunning;
   
    /**
     * Called from the worker thread, not the thread that called start(); may be null, in which
     * case outcomes are only logged or dropped.
     */
    private HttpListener listener;
  
    /**
     * Incremented by PosterTask before each automatic retry and never reset here;
     * getRequestCount() exposes it, for example to shouldRetry().
     */
    private int requestCount;
   
    /**
     * A single pool shared by every poster instance, created lazily in start(); volatile so the
     * pool built under the class lock is seen by other threads.
     */
    private static volatile ExecutorService executor;
    
    /**
     * response 请求或失败后返回的内容
     */
    String response = "";
  
    public void setListener(HttpListener listener) {
        this.listener = listener;
    }
    
    /**
     * 增加请求的执行次数
     */
    public void incrementRequestCount() {
        requestCount++;
    }

    /**
     * 请求结束
     */
    private void clearRunning() {
        isRunning = false;
    }
   
    /**
     * 启动线程 使用此方法请让isRunning为false
     */
    public void start() {
        // Returns silently if a task is already pending or running, so the caller gets no signal
        // that this call was skipped.
        if (isRunning()) {
            return;
        }
        // The flag is set before submitting. The retry path clears it and then calls start() from
        // the worker thread, which lets the next attempt be queued.
        isRunning = true;
        // Double-checked locking, so that concurrent first calls create only one pool.
        if (null == executor) {
            synchronized (AbstractHttpPoster.class) {
                if (null == executor) {
                    executor = Executors.newCachedThreadPool();
                }
            }
          
        }
        // Asynchronous: start() returns at once, and results arrive later through the listener.
        executor.execute(new PosterTask());
        if (ALYSDKConstant.sDebugLog) {
            LogUtil.debug("startRequest...");
        }
    }
    
    /**
     * 添加请求参数
     * 
     * @param map
     * @param key
     * @param value
     */
    public void putParam(Map<String, String> map, String key, String value) {
        // A null map, an empty key or a null value is ignored rather than stored; an empty-string
        // value is still kept.
        if (map == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        map.put(key, value);
    }
    
    /**
     *加工url 
     * @param map
     * @param urlStr
     * @return
     */
    private String buildUrl(Map map,String urlStr){
        // A null map leaves the URL unchanged. Otherwise each entry becomes key=value, both
        // URL-encoded as UTF-8 and joined by '&' in the map's iteration order; a null value is
        // sent as an empty value.
        if (null == map)
            return urlStr;
     
        if (map != null) {
            StringBuilder param = new StringBuilder();
            for (Object o : map.keySet()) {
                String key = (String) o;
                String value = (String) map.get(key);
                if (param.length() > 0) {
                    param.append('&');
                }
                if (value == null) {
                    value = "";
                }
               
                try {
                    param.append(URLEncoder.encode(key, "UTF-8"));
                    param.append('=');
                    param.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                  
                }
            }

         
            /** 若urladdress中已经带参 */
            if (urlStr.isEmpty()) {
                urlStr = param.toString();
            } else if (urlStr.contains("?")) {
                urlStr = urlStr + "&" + param.toString();
            } else {
                urlStr = urlStr + "?" + param.toString();
            }
        }
        
        return urlStr;
    }

    /**
     * 请求参数
     */
    public abstract Map getParams();
  
    /**
     * 是否允许空参
     * @return
     */
    public abstract boolean allowsEmptyParams();
   
    /**
     * 在httpcode等于200，返回结果为空的情况下，是否成功
     * 
     * @return
     */
    public boolean isSuccessWithoutBody(){
        // Default false: a 200 with an empty body goes to the retry or failure branch. Overriding
        // this to return true makes such a response count as success.
        return false;
    }
    
    /**
     * body of the request, only for POST request
     */
    public abstract String getBody();
    
    /**
     * url
     */
    public abstract String getUrl();  
   
    /**
     * whether the thread is running
     * 
     * @return
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * get the number of requests
     * 
     * @return
     */
    public int getRequestCount() {
        return requestCount;
    }   
   
    /**
     * User-Agent header value, not sent when empty
     */
    public abstract String getUserAgent();

    /**
     * whether this poster should retry the request
     * 
     * @return
     */
    public abstract boolean shouldRetry();
    
    /**
     * isPost
     */
    public boolean isPost(){
        // Default POST, which writes getBody() to the connection; GET sends no body.
        return true;
    }
 

    /**
     * 发送请求的线程
     */
    private class PosterTask implements Runnable {
        /**
         * Kept as fields so the debug log after the request can rebuild the query from the same
         * map.
         */
        URL url = null;
        Map map = null;       

        @Override
        public void run() {           
            // Reset so that a previous attempt's body cannot be reported as this attempt's
            // success.
            response = "";
            String urlStr = getUrl();
            // An empty URL fails at once with code -400, without touching the network and without
            // trying a retry.
            if(TextUtils.isEmpty(urlStr)){
                clearRunning();
                if (listener != null) {                   
                    listener.onFailure("url is null", -400);
                }
                return;
            }
            try {               
                map = getParams();    
                
                // A null parameter map is rejected unless allowsEmptyParams() is true; this path
                // clears the flag and returns without calling the listener.
                if(null == map && !allowsEmptyParams()){
                    clearRunning();
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug("PosterTask fail: map is null");
                    }
                    return;
                }
                // The app name is added only to a non-empty map that lacks it, by writing into the
                // map returned by getParams().
                if (null != map &&map.size() > 0 && !map.containsKey(ParamKeys.APP_NAME)) {
                    putParam(map, ParamKeys.APP_NAME, DeviceUtils.getAppName(AnalysisController.getInstance().getContext()));
                }
               
                urlStr = buildUrl(map, urlStr);
                
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("PosterTask urlStr: " + urlStr);
                    LogUtil.debug("PosterTask param: " +  ParamsFormatter.formatParams(map));
                }
                // Any exception above, such as one from getParams() or from a malformed URL, is
                // only printed. In that case url stays null, and the check below ends the run
                // without notifying the listener.
                url = new URL(urlStr);
            } catch (Exception e) {              
                e.printStackTrace();
            }
            if (null == url) {
                clearRunning();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("PosterTask fail: url is null");
                }
                return;
            }

            HttpURLConnection connection = null;

            int responseCode = 0;
            
            try {
                connection = (HttpURLConnection) url.openConnection();
                // 25 s to connect and 15 s per read. Redirects are not followed, so a 3xx status
                // arrives as a non-200 code and is handled as a failure.
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestMethod(isPost() ? "POST" : "GET");
                connection.setInstanceFollowRedirects(false);
                if (isPost()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.VALUE_CONTENT_TYPE);
                } else {
                    connection.setDoOutput(false);
                    connection.setRequestProperty(ParamKeys.HEADER_CONTENT_TYPE, ParamKeys.VALUE_CONTENT_TYPE);

                }
                connection.setRequestProperty(ParamKeys.HEADER_ACCEPT, ParamKeys.VALUE_ACCEPT);
                connection.setRequestProperty(ParamKeys.HEADER_ENCODING, ParamKeys.VALUE_ENCODING);
                
                String userAgent = getUserAgent();
                if(ALYSDKConstant.sDebugLog){
                    LogUtil.debug(ParamKeys.HEADER_USER_AGENT+": "+userAgent);
                }
                // The header is omitted when getUserAgent() returns null or empty.
                if(!TextUtils.isEmpty(userAgent)){
                    connection.setRequestProperty(ParamKeys.HEADER_USER_AGENT, userAgent);
                }
                
                if (isPost()) {
                    // The body is written as UTF-8 bytes. For POST, getBody() must not return
                    // null: the resulting exception is caught below and the attempt ends with
                    // responseCode 0 and no body.
                    OutputStream os = connection.getOutputStream();
                    String body = getBody();
                    byte[] data = body.getBytes("UTF-8");
                    os.write(data);
                    os.close();
                }
                responseCode = connection.getResponseCode();
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("PosterTask http url: " + url);
                    LogUtil.debug("PosterTask http method: " + (isPost() ? "POST" : "GET"));
                    // buildUrl with an empty base yields only the query string, which is used here
                    // just for logging.
                    String query =buildUrl(map,"");
                    LogUtil.debug("PosterTask http param: " +  query);
                }
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("PosterTask http code: " + responseCode);
                }
                // Only status 200 reads a body; any other code leaves response empty and leads to
                // the retry or failure branch with that code.
                if (responseCode == 200) {
                    InputStream is = connection.getInputStream();

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    // ByteArrayOutputStream.toString() decodes using the platform default charset.
                    response = outStream.toString();
                    is.close();
                    outStream.close();
                }
            } catch (Exception e) {
                // If getResponseCode() never returned, responseCode stays 0. An exception while
                // reading a 200 body leaves code 200 with an empty response, which
                // isSuccessWithoutBody() may still accept.
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("PosterTask exception: " + e);
                }               
                e.printStackTrace();
            } finally {
                try {
                    // Any error from disconnecting is printed and swallowed, so the outcome
                    // handling below always runs.
                    connection.disconnect();
                } catch (Throwable e1) {
                  e1.printStackTrace();
                }
            }

            // Any non-empty body counts as success whatever its content, and the status code is
            // passed along with it.
            if (!TextUtils.isEmpty(response)) {
               
                if (listener != null) {                               
                    listener.onSuccess(response,responseCode);
                }
                clearRunning();
                return;
            } else {
                if (responseCode == 200 && isSuccessWithoutBody()) {                  
                    if (listener != null) {                     
                        listener.onSuccess(response,responseCode);
                    }
                    clearRunning();
                    return;
                }
                
                // To retry, the attempt is counted, the flag is cleared so start() accepts the
                // call, and a fresh PosterTask is queued. This repeats with no delay for as long
                // as shouldRetry() returns true.
                if (shouldRetry()) {
                    incrementRequestCount();
                    clearRunning();
                    start();
                } else {
                    clearRunning();
                   
                    if (listener != null) {                      
                        // The final failure reports an empty message and the last status code,
                        // which is 0 when no response was received.
                        listener.onFailure("",responseCode);
                    }             
                }
            }
        }
    }
}
