/*
 * Sends a report body to the report URL as a gzip-compressed POST and tells the caller whether the
 * server accepted it. sendReport() requires a non-empty user id. It collects identifying
 * parameters through buildParams(), appends them to the URL as a UTF-8-encoded query, and writes
 * the body. It returns true only for a 200 response whose JSON field content equals "ok". The
 * exchange runs on the caller's thread and blocks until it ends. The class also exposes two static
 * page lists through getters.
 */
package com.zaltavik.analysis.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 发送上报数据
 */
public class ReportSender {

    private static final boolean ENABLED = false;

    private static java.util.List<String> pages;
    private static java.util.List<String> ignoredPages;
    
    
    /**
     * Values come from the SDK config, DeviceUtils and DeviceInfo. Entries from
     * DeviceInfo.buildAnalyticsParams are merged last, so they replace any of the keys set above.
     */
    private static Map buildParams(){        
        
        Map<String, String> map = new ConcurrentHashMap();
        
        putIfValid(map, ParamKeys.USER_ID, AnalysisController.getInstance().getSdkConfig().userId);
        Context context = AnalysisController.getInstance().getContext();
        putIfValid(map, ParamKeys.DEVICE_ID, DeviceUtils.getDeviceId(context));
        putIfValid(map, ParamKeys.OPEN_ID, DeviceUtils.getOpenId());
        putIfValid(map, ParamKeys.APP_ID, String.valueOf(AnalysisController.getInstance().getSdkConfig().productId));
        putIfValid(map, ParamKeys.APP_KEY, DeviceUtils.getAppKey(context));
        putIfValid(map, ParamKeys.SDK_VERSION, String.valueOf(ALYSDKConstant.VERSION_CODE));
        putIfValid(map, ParamKeys.NETWORK_TYPE, String.valueOf(DeviceUtils.getNetworkType(AnalysisController.getInstance().getContext())));

        putIfValid(map, ParamKeys.PLATFORM, String.valueOf(1));
        putIfValid(map, ParamKeys.APP_NAME, DeviceUtils.getAppName(AnalysisController.getInstance().getContext()));
        
        map.putAll(DeviceInfo.buildAnalyticsParams(context));
        
        return map;
    }
    
    /**
     * Same rule as AbstractHttpPoster.putParam: a null map, an empty key or a null value is
     * skipped, which keeps null values out of the ConcurrentHashMap.
     */
    private static void putIfValid(Map<String, String> map, String key, String value){
        if(map == null ||TextUtils.isEmpty(key) || value == null){
            return;
        }
        
        map.put(key, value);
    }
    
    public static boolean sendReport(String body) {
        // Without a user id, false is returned before any network work is done.
        String userId = AnalysisController.getInstance().getSdkConfig().userId;        
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        
        String urladdress = UrlConfig.getReportUrl();
        
        // 组装url参数
        Map map = buildParams();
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
            if (urladdress.contains("?")) {
                urladdress = urladdress + "&" + param.toString();
            } else {
                urladdress = urladdress + "?" + param.toString();
            }
        }
        
        URL url =null;
        try {
            // A malformed URL is printed and the method returns false.
            url = new URL(urladdress);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        
        if(url==null){
            return false;
        }
        
        HttpURLConnection connection = null;
        OutputStream os = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            // 25 s to connect and 12 s per read. Redirects are not followed, so only a direct 200
            // response can succeed.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(12000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "*/*");
            // Declares gzip because the body is written through a GZIPOutputStream below.
            connection.setRequestProperty("Content-Encoding", "gzip");
            Context context = AnalysisController.getInstance().getContext();
            // The User-Agent header is set only when the controller has a context.
            if(context!=null){
                String userAgent = DeviceInfo.getUserAgent(context);
                connection.setRequestProperty("User-Agent", userAgent);
            }
            
            os = new GZIPOutputStream(connection.getOutputStream());          
            byte[] data = body.getBytes("UTF-8");
            os.write(data);
            // Closing the gzip stream writes the gzip trailer and closes the request stream; this
            // must happen before getResponseCode(), or the compressed body would be incomplete.
            os.close();

            final int status = connection.getResponseCode();
            if (status == 200) {
                InputStream is = null;
                ByteArrayOutputStream outStream=null;
                String responseString = null;
                     // Read errors are printed; responseString then stays null and the method
                     // returns false.
                     try {
                      is = connection.getInputStream();
                      outStream = new ByteArrayOutputStream();
                         byte[] buffer = new byte[1024];
                         int len = -1;
                         while ((len = is.read(buffer)) != -1) {
                             outStream.write(buffer, 0, len);
                         }
                         responseString = outStream.toString();
                	} catch (Exception e) {
                         e.printStackTrace();
                	} finally{
                	     if(is!=null){
                	         is.close();
                	     }
                	     if(outStream!=null){
                	         outStream.close();
                	     }
                	}
                	
                	if(!TextUtils.isEmpty(responseString)){
                	    // The body must be a JSON object with a content field: invalid JSON or a
                	    // missing field throws, and the catch below returns false. Example:
                	    // {"content":"ok"} returns true, while {"content":"fail"} falls through to
                	    // false.
                	    JSONObject json = new JSONObject(responseString);
                	    String cStr = json.getString("content");
                	    if("ok".equals(cStr)){
                	        return true;
                	    }
                	}
            }           
        } catch (Exception e) {
            // Any failure during the exchange, including a JSON parse error, gives false.
            e.printStackTrace();

            return false;
        } finally {
            try{
                connection.disconnect();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        // Reached for a non-200 status, an empty body, or a content value other than "ok".
        return false;
    }

    /**
     * 获取要记录的页面
     *
     * @return The pages
     */
    public static java.util.List<String> getPages() {
        // Returns the static list itself, not a copy, so callers share that one instance.
        return pages;
    }

    /**
     * 获取要忽略的页面
     *
     * @return The ignored pages
     */
    public static java.util.List<String> getIgnoredPages() {
       
        // Returns the static list itself, not a copy, so callers share that one instance.
        return ignoredPages;
    }

}
