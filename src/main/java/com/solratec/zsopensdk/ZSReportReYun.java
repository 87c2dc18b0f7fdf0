/*
 * Gathers device, network and app details and posts signed JSON reports to several server
 * endpoints: one app-open report, plus registration, login and payment reports that callers
 * trigger. initApplication should run first, since it restores the persisted first-open flag and
 * starts an asynchronous OAID lookup that fills a shared static field. initActivity then fills the
 * other static fields, marks initialisation done and triggers the open report, choosing the
 * first-open or every-open endpoint by that flag. Each report builds a parameter map, adds a Sign
 * from a signing helper keyed with the app secret, serialises the map with JSONObject and posts it
 * with a numbered listener.
 */
package com.solratec.zsopensdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.solratec.common.ZSVersions;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOaidListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.network.ZSHttpUtil;
import com.solratec.opencore.ZSApplication;
import com.solratec.util.DeviceUtil;
import com.solratec.util.HmacSHA256Util;
import com.solratec.util.IPUtil;
import com.solratec.util.IPv6Util;
import com.solratec.util.MacUtil;
import com.solratec.util.URLUtil;
import com.solratec.util.ZSCoreUtil;
import com.solratec.zscommon.ZSAppPreference;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 热云sdk
 */
public class ZSReportReYun {
    static final String TAG = "ZSReportReYun";
    /**
     * Null until initActivity sets it; only the first-open report reads it, and that report runs
     * only after initActivity.
     */
    private static String Re_Manufacturer;
    private static String Re_RydeviceType = "";
    private static String Re_RyosVersion = "";
    private static final String RE_Ryos = "Android";
    private static String Re_Op = "";
    /**
     * Default label, also kept when getNetworkType returns a code outside 0 to 4.
     */
    private static String Re_NetworkType = "WIFI";
    private static String Re_Resolution = "";
    /**
     * The empty-string defaults let getDeviceId call length() on these fields even before
     * initActivity has filled them.
     */
    private static String Re_Imei="";
    private static String Re_Oaid="";
    private static String Re_AppVersion="";
    private static String Re_Mac="";
    private static String Re_IP="";
    private static String Re_GmtTimeZone="";
    private static String Re_DeviceIdentifier = "";
    /**
     * Constant sent as DeviceSystemType in every report.
     */
    private static final String RE_DeviceSystemType ="1";
    /**
     * True once a first open has been recorded, in this run or a stored earlier one; false sends
     * the full first-open report instead of the every-open one.
     */
    private static boolean mIsFirstOpen = false;
    /**
     * Set before the open report is posted, so at most one open report goes out while the class
     * stays loaded, even if that post fails.
     */
    private static boolean mUpOpenSuccess = false;
    /**
     * Set only at the end of initActivity; reportOpen does nothing until then.
     */
    private static boolean mInitSuccess = false;

    /**
     * Returns "" until the asynchronous lookup started in initMitt has delivered a value, so an
     * early caller sees an empty string.
     */
    public static String getOaid(){
        return Re_Oaid;
    }


    public static void initApplication(Application application){
        // The stored parameter defaults to 0 and is set to 1 by the first-open callbacks; copying
        // it into the preference flag means either store having recorded a first open makes
        // mIsFirstOpen true.
        int openFlag = ZSCoreUtil.getParam(application.getPackageName() + "_isFirstOpen",0);
        if (openFlag == 1){
            ZSAppPreference.setAppFirstOpenedFlag();
        }

        // Read after the sync above so both stores have been taken into account.
        mIsFirstOpen = ZSAppPreference.getAppFirstOpenedFlag();
        initMitt(application, ZSActionType.initApplication);
    }

    private static void initMitt(Application application,ZSActionType actionType){

        // The result arrives through the listener, possibly after initActivity, so any report
        // built before it carries an empty OaId and getDeviceId skips OAID.
        DeviceUtil.getOaid(new IZSOaidListenter() {
            @Override
            public void onSupportOaid(boolean support, int errorCode) {
                // No OAID on this device or an error: the field stays empty, so getDeviceId falls
                // through to the next identifier.
                Re_Oaid = "";
            }

            @Override
            public void onOnIdsAvalid(String oaidGet) {
                Re_Oaid = oaidGet;
                // Also stored in DeviceUtil, so code reading it there sees the same value.
                DeviceUtil.setOaid(oaidGet);
            }
        },actionType);
    }

    public static void initActivity(Activity activity){

        // Build.BRAND is the consumer-visible brand, sent as Manufacturer in the first-open
        // report.
        Re_Manufacturer = Build.BRAND;

        Re_GmtTimeZone = DeviceUtil.getGmtTimeZone();

        Re_Mac = MacUtil.getMac(activity);

        Re_DeviceIdentifier = DeviceUtil.getDeviceIdentifier(ZSActionType.initActivity);
        Re_Imei = DeviceUtil.getDeviceIMEI(ZSActionType.initActivity);
        Re_AppVersion = DeviceUtil.getAppVersionName(ZSActionType.initActivity);
        Re_IP = IPUtil.getIp();
        Re_RyosVersion = DeviceUtil.getSystemVersion();
        Re_RydeviceType = DeviceUtil.getPhoneModel();
        Re_Op = DeviceUtil.getOperatorName(ZSActionType.initActivity);

        // Stored as width*height in pixels from the activity's current display metrics, e.g.
        // 1080*2340.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Re_Resolution = dm.widthPixels+"*"+dm.heightPixels;
        // Reset first so that an unknown network code leaves WIFI rather than a value from an
        // earlier call; codes map 0 to WIFI, 1 to 2G, 2 to 3G, 3 to 4G, 4 to 5G.
        Re_NetworkType = "WIFI";
        int netType = DeviceUtil.getNetworkType();
        if (netType == 0)
            Re_NetworkType = "WIFI";
        else if (netType == 1)
            Re_NetworkType = "2G";
        else if (netType == 2)
            Re_NetworkType = "3G";
        else if (netType == 3)
            Re_NetworkType = "4G";
        else if (netType == 4)
            Re_NetworkType = "5G";

        ZSLog.info(TAG,ZSActionType.initActivity,"时区："+Re_GmtTimeZone);
        ZSLog.info(TAG,ZSActionType.initActivity,"设备品牌："+Re_Manufacturer);
        ZSLog.info(TAG,ZSActionType.initActivity,"mac地址："+Re_Mac);
        ZSLog.info(TAG,ZSActionType.initActivity,"设备id："+Re_DeviceIdentifier);
        ZSLog.info(TAG,ZSActionType.initActivity,"设备imei："+Re_Imei);
        // May log an empty OAID when the lookup from initApplication has not called back yet.
        ZSLog.info(TAG,ZSActionType.initActivity,"设备oaid："+Re_Oaid);
        ZSLog.info(TAG,ZSActionType.initActivity,"设备系统版本："+Re_RyosVersion);
        ZSLog.info(TAG,ZSActionType.initActivity,"设备类型："+Re_RydeviceType);
        ZSLog.info(TAG,ZSActionType.initActivity,"网络运营商："+Re_Op);
        ZSLog.info(TAG,ZSActionType.initActivity,"app版本："+Re_AppVersion);
        ZSLog.info(TAG,ZSActionType.initActivity,"ip："+Re_IP);
        ZSLog.info(TAG,ZSActionType.initActivity,"分辨率："+Re_Resolution);
        ZSLog.info(TAG,ZSActionType.initActivity,"网络类型："+Re_NetworkType);
        ZSLog.info(TAG,ZSActionType.initActivity,"WIFi名字："+ DeviceUtil.getWifiName());
        ZSLog.info(TAG,ZSActionType.initActivity,"网络ipv6："+ IPv6Util.getIp());

        // Must be set before reportOpen, which returns without reporting while this is false.
        mInitSuccess = true;
        reportOpen(ZSActionType.initActivity);
    }

    private static void reportOpen(ZSActionType actionType){
        // Guards against an open report built from empty device fields before initActivity has
        // run.
        if (!mInitSuccess)
            return;
        // A second initActivity, e.g. for another activity, sends no further open report.
        if (mUpOpenSuccess)
            return;

        // The guard is set before the post, so a failed or thrown report is not retried in this
        // process.
        mUpOpenSuccess = true;
        // the first-open report is sent only until it has been recorded once
        if (!mIsFirstOpen)
            reportOpenFirst(actionType);
        else
            reportOpenEvery(actionType);

    }

    /**
     * Sends the full device profile (brand, MAC, resolution, network label, operator and model in
     * addition to the shared identifiers) for the first recorded open, using listener code 16.
     */
    private static void reportOpenFirst(final ZSActionType actionType){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SubpackageNumber",ZSDataCache.getInstance().getPackageCode());
            params.put("PlatformAppId",ZSDataCache.getInstance().getAppKey());
            params.put("DeviceId",getDeviceId());
            params.put("Imei",Re_Imei);
            params.put("AndroidId",Re_DeviceIdentifier);
            params.put("OaId",Re_Oaid);
            params.put("Mac",Re_Mac);
            params.put("Ip",Re_IP);
            params.put("Ipv6", IPv6Util.getIp());
            params.put("Tz",Re_GmtTimeZone);
            params.put("Manufacturer",Re_Manufacturer);
            params.put("Ryos",RE_Ryos);
            params.put("RyosVersion",Re_RyosVersion);
            params.put("RydeviceType",Re_RydeviceType);
            params.put("Network",Re_NetworkType);
            params.put("Resolution",Re_Resolution);
            params.put("Op",Re_Op);
            params.put("AppVersion",Re_AppVersion);
            params.put("LibVersion", ZSVersions.getInstance().getSdkVersion());
            params.put("DeviceSystemType",RE_DeviceSystemType);
            // Put in last, so the signature covers every other field in the map but not itself.
            params.put("Sign",HmacSHA256Util.SignDesposit(params,ZSDataCache.getInstance().getAppScret(),actionType));
            JSONObject jobData = new JSONObject(params);
            String postData = jobData.toString();
            // Both callbacks mark the first open as recorded, so even a failed first-open post is
            // not repeated; later launches go to the every-open endpoint.
            ZSHttpUtil.post(URLUtil.getUrlReyunOpenFirst(), postData,new IZSHttpListenter(16,new IZSOpenListenter(){
                @Override
                public void onSuccess(String back) {
                    // Updates memory, the preference flag and the stored parameter, so both this
                    // process and initApplication on the next launch see the first open.
                    mIsFirstOpen = true;
                    ZSAppPreference.setAppFirstOpenedFlag();
                    ZSLog.info(TAG,actionType,"上报打点记录成功");

                    try {
                        // Reads the package name from the global application object; an exception
                        // here is only printed, leaving the preference flag as the record.
                        ZSCoreUtil.saveParam(ZSApplication.getApplication().getPackageName() + "_isFirstOpen",1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int status) {
                    // Failure is treated like success: the flag is set and persisted all the same.
                    mIsFirstOpen = true;
                    ZSAppPreference.setAppFirstOpenedFlag();
                    ZSLog.info(TAG,actionType,"上报打点记录失败:"+status);

                    try {
                        ZSCoreUtil.saveParam(ZSApplication.getApplication().getPackageName() + "_isFirstOpen",1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }),actionType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }



    /**
     * Later opens send a smaller set: identifiers, IP addresses, time zone, OS and app versions,
     * with no brand, MAC, resolution, network label, operator or model; listener code 17.
     */
    private static void reportOpenEvery(final ZSActionType actionType){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SubpackageNumber",ZSDataCache.getInstance().getPackageCode());
            params.put("DeviceId",getDeviceId());
            params.put("Imei",Re_Imei);
            params.put("AndroidId",Re_DeviceIdentifier);
            params.put("OaId",Re_Oaid);
            params.put("PlatformAppId",ZSDataCache.getInstance().getAppKey());
            params.put("Ip",Re_IP);
            params.put("Ipv6", IPv6Util.getIp());
            params.put("Tz",Re_GmtTimeZone);
            params.put("RyosVersion",Re_RyosVersion);
            params.put("AppVersion",Re_AppVersion);
            params.put("LibVersion", ZSVersions.getInstance().getSdkVersion());
            params.put("DeviceSystemType",RE_DeviceSystemType);
            params.put("Sign", HmacSHA256Util.SignDesposit(params,ZSDataCache.getInstance().getAppScret(),actionType));
            JSONObject jobData = new JSONObject(params);
            String postData = jobData.toString();
            // Both callbacks only log, so a failed open report is neither retried nor recorded.
            ZSHttpUtil.post(URLUtil.getUrlReyunOpen(), postData,new IZSHttpListenter(17,new IZSOpenListenter(){
                @Override
                public void onSuccess(String back) {
                    ZSLog.info(TAG,actionType,"上报打点记录成功");
                }

                @Override
                public void onFailed(int status) {
                    ZSLog.info(TAG,actionType,"上报打点记录失败:"+status);
                }
            }),actionType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }
    /**
     * Public and not gated on mInitSuccess, so a call before initActivity sends the empty defaults
     * for the device fields and an empty DeviceId; it includes the model, unlike the login report,
     * and uses listener code 18.
     */
    public static void reportRegist(String openId,final ZSActionType actionType){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // openId is put as given, before the signature is computed, so it is covered by Sign.
            params.put("OpenId",openId);
            params.put("SubpackageNumber",ZSDataCache.getInstance().getPackageCode());
            params.put("PlatformAppId",ZSDataCache.getInstance().getAppKey());
            params.put("DeviceId",getDeviceId());
            params.put("Imei",Re_Imei);
            params.put("AndroidId",Re_DeviceIdentifier);
            params.put("OaId",Re_Oaid);
            params.put("Ip",Re_IP);
            params.put("Ipv6", IPv6Util.getIp());
            params.put("Tz",Re_GmtTimeZone);
            params.put("RyosVersion",Re_RyosVersion);
            params.put("RydeviceType",Re_RydeviceType);
            params.put("AppVersion",Re_AppVersion);
            params.put("LibVersion", ZSVersions.getInstance().getSdkVersion());
            params.put("DeviceSystemType",RE_DeviceSystemType);
            params.put("Sign",HmacSHA256Util.SignDesposit(params,ZSDataCache.getInstance().getAppScret(),actionType));
            JSONObject jobData = new JSONObject(params);
            String postData = jobData.toString();
            ZSHttpUtil.post(URLUtil.getUrlReyunRegist(), postData,new IZSHttpListenter(18,new IZSOpenListenter(){
                @Override
                public void onSuccess(String back) {
                    ZSLog.info(TAG,actionType,"上报打点记录成功");
                }

                @Override
                public void onFailed(int status) {
                    ZSLog.info(TAG,actionType,"上报打点记录失败:"+status);
                }
            }),actionType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as the registration report except the device model; listener code 19, and
     * failures are only logged.
     */
    public static void reportLogin(String openId,final ZSActionType actionType){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("OpenId",openId);
            params.put("SubpackageNumber",ZSDataCache.getInstance().getPackageCode());
            params.put("PlatformAppId",ZSDataCache.getInstance().getAppKey());
            params.put("DeviceId",getDeviceId());
            params.put("Imei",Re_Imei);
            params.put("AndroidId",Re_DeviceIdentifier);
            params.put("OaId",Re_Oaid);
            params.put("Ip",Re_IP);
            params.put("Ipv6", IPv6Util.getIp());
            params.put("Tz",Re_GmtTimeZone);
            params.put("RyosVersion",Re_RyosVersion);
            params.put("AppVersion",Re_AppVersion);
            params.put("LibVersion", ZSVersions.getInstance().getSdkVersion());
            params.put("DeviceSystemType",RE_DeviceSystemType);
            params.put("Sign",HmacSHA256Util.SignDesposit(params,ZSDataCache.getInstance().getAppScret(),actionType));
            JSONObject jobData = new JSONObject(params);
            String postData = jobData.toString();
            ZSHttpUtil.post(URLUtil.getUrlReyunLogin(), postData,new IZSHttpListenter(19,new IZSOpenListenter(){
                @Override
                public void onSuccess(String back) {
                    ZSLog.info(TAG,actionType,"上报打点记录成功");
                }

                @Override
                public void onFailed(int status) {
                    ZSLog.info(TAG,actionType,"上报打点记录失败:"+status);
                }
            }),actionType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }



    /**
     * Adds the order number, payment type and amount to the shared identifiers; listener code 20,
     * and like the other event reports it runs whether or not initActivity has completed.
     */
    public static void reportPay(String openId,String cpOrderNo,String paymentType,BigDecimal currencyAmount,final ZSActionType actionType){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("OpenId",openId);
            params.put("CpOrderNO",cpOrderNo);
            params.put("PaymentType",paymentType);
            // The currency is fixed, so currencyAmount is always reported as an amount in CNY.
            params.put("CurrencyType","CNY");
            // The BigDecimal object goes into the map as it is; how it appears in the JSON and in
            // the signature is left to JSONObject and the signing helper.
            params.put("CurrencyAmount",currencyAmount);
            params.put("SubpackageNumber",ZSDataCache.getInstance().getPackageCode());
            params.put("PlatformAppId",ZSDataCache.getInstance().getAppKey());
            params.put("DeviceId",getDeviceId());
            params.put("Imei",Re_Imei);
            params.put("AndroidId",Re_DeviceIdentifier);
            params.put("OaId",Re_Oaid);
            params.put("Ip",Re_IP);
            params.put("Ipv6", IPv6Util.getIp());
            params.put("Tz",Re_GmtTimeZone);
            params.put("RyosVersion",Re_RyosVersion);
            params.put("RydeviceType",Re_RydeviceType);
            params.put("AppVersion",Re_AppVersion);
            params.put("LibVersion", ZSVersions.getInstance().getSdkVersion());
            params.put("DeviceSystemType",RE_DeviceSystemType);
            // Computed after all payment fields are in the map, so the order and amount are
            // covered by the signature.
            params.put("Sign",HmacSHA256Util.SignDesposit(params,ZSDataCache.getInstance().getAppScret(),actionType));
            JSONObject jobData = new JSONObject(params);
            String postData = jobData.toString();
            ZSHttpUtil.post(URLUtil.getUrlReyunPay(), postData,new IZSHttpListenter(20,new IZSOpenListenter(){
                @Override
                public void onSuccess(String back) {
                    ZSLog.info(TAG,actionType,"上报打点记录成功");
                }

                @Override
                public void onFailed(int status) {
                    ZSLog.info(TAG,actionType,"上报打点记录失败:"+status);
                }
            }),actionType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    // prefers IMEI, then OAID, then the device identifier
    private static String getDeviceId(){
        // The first non-empty identifier wins, e.g. an empty IMEI with OAID "abc" gives "abc"; the
        // order is IMEI, then OAID, then device identifier.
        if (Re_Imei.length()>0)
            return Re_Imei;
        if (Re_Oaid.length()>0)
            return Re_Oaid;
        if (Re_DeviceIdentifier.length()>0)
            return Re_DeviceIdentifier;

        // With all three empty, for example before initActivity with no OAID yet, reports carry an
        // empty DeviceId.
        return "";
    }
}
