/*
 * Collects a snapshot of device, network, locale and time zone details from a Context at
 * construction and renders it either as a separator-joined string or as a flat JSON object string.
 * The constructor reads each source once and nothing is refreshed later, so current values need a
 * new instance. The telephony and connectivity lookups are each guarded, so a failure there leaves
 * only that block's fields null while the rest are still filled. Both output methods emit the same
 * eleven fields in the same order.
 */
package com.zaltavik.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 设备相关信息
 *
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 6052268655231655894L;
	private String deviceId;
    
	private String imei; 
	private String imsi;
	private String systemOs;
	private String productModel;
	private String phoneModel;
	private String netStatus;
	private String localCountry;
	private String resolution;
	private String language;
    private String timezone;
    
    
    private DeviceInfo() {
    }
    
    public DeviceInfo(Context context) {
        // This call sits outside any guard, so an exception from DeviceUtils.getDeviceId
        // propagates out of the constructor.
        deviceId = DeviceUtils.getDeviceId(context);
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // imei and imsi are set to empty strings and never read from the telephony service; if
            // getSystemService throws before this point, both stay null.
            imei =  "";
            imsi = "";
            // A null service from getSystemService makes this call throw, and the empty catch
            // swallows it, leaving localCountry null.
            localCountry = telephonyManager.getSimCountryIso();
        } catch (Throwable t) {
        } 

        // Release name and API level joined by a colon, for example "13:33".
        systemOs = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        productModel = Build.MODEL;
        phoneModel = Build.BRAND;
        
        try{
        	ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network=connManager.getActiveNetworkInfo();       
            // Type name of the active network, such as "WIFI" or "MOBILE"; null when no network is
            // active or the lookup throws.
            netStatus=null!=network?network.getTypeName():null;
        }catch (Exception e) {
        	
        }
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels as the display metrics report them, for example "1080x2340".
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        
        language = Locale.getDefault().getLanguage();
        
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name plus zone ID, for example "TimeZone CET Timezone id
        // Europe/Berlin"; passing false means the name never reflects daylight saving.
        timezone = "TimeZone " + tz.getDisplayName(false, TimeZone.SHORT) +
                " Timezone id " + tz.getID();
        
    }

    
    /**
     * 所有device信息组装成string
     */
    @Override
    public String toString() {
        // Null fields show up here as the text "null" through string concatenation, whereas toJson
        // writes them as "".
        return deviceId + ParamKeys.SEPARATOR + imei + ParamKeys.SEPARATOR + imsi + ParamKeys.SEPARATOR
                + systemOs + ParamKeys.SEPARATOR + productModel + ParamKeys.SEPARATOR + phoneModel
                + ParamKeys.SEPARATOR + netStatus + ParamKeys.SEPARATOR + localCountry + ParamKeys.SEPARATOR
                + resolution + ParamKeys.SEPARATOR + language + ParamKeys.SEPARATOR
                + timezone;

    }

    /**
     * 所有device信息转成json
     * 
     * @return
     */
    public String toJson() {
        // Field values are quoted and escaped as JSON strings. Null fields become "".
        return "{\"device_id\":" 
                + JSONObject.quote(deviceId) + "," + "\"imei\":" 
                + JSONObject.quote(imei) + "," + "\"imsi\":" 
                + JSONObject.quote(imsi) + "," + "\"system_os\":" 
                + JSONObject.quote(systemOs) + "," + "\"product_model\":" 
                + JSONObject.quote(productModel) + "," + "\"phone_model\":" 
                + JSONObject.quote(phoneModel) + "," + "\"net_status\":" 
                + JSONObject.quote(netStatus) + "," + "\"local_country\":" 
                + JSONObject.quote(localCountry) + "," + "\"resolution\":" 
                + JSONObject.quote(resolution) + "," + "\"language\":" 
                + JSONObject.quote(language) + "," + "\"timezone\":" 
                + JSONObject.quote(timezone) + "}";

    }
}
