/*
 * Static helper that gathers device, network, app-package and identifier values for the rest of
 * the library, and runs a one-at-a-time OAID lookup through a plugin. initApplication must run
 * first: it stores the Application that most getters read, and without it they return an empty or
 * zero default, usually with an error log. It also starts a background thread that fills the
 * cached advertising ID, so the identifier getters that return that cache give an empty string
 * until the thread has finished. OAID requests are queued, and each one ends in
 * finishOaidListener, which frees the queue for the next.
 */
package com.solratec.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.model.ZSOaidListenerInfo;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
	private static String Tag = "DeviceUtil";
	/**
	 * Codes returned by getNetworkType; NETTYPE_WIFI also serves as the answer when nothing better
	 * is known.
	 */
	public static final int NETTYPE_WIFI = 0;
	public static final int NETTYPE_2G = 1;
	public static final int NETTYPE_3G = 2;
	public static final int NETTYPE_4G = 3;
	public static final int NETTYPE_5G = 4;

	/**
	 * Set by initApplication; null means not initialised, and the public getters that read it
	 * check this first.
	 */
	private static Application mApp;
	//oaid相关
 	private static List<ZSOaidListenerInfo> sOaidListenerQueue= new ArrayList<>();
	/**
	 * True while the head request awaits an answer, so handleOaidListenerQueue never starts a
	 * second lookup at the same time.
	 */
	private static boolean sIsHandleOaid =false;
	/**
	 * Last OAID stored by the plugin callback or setOaid; once non-empty, later requests are
	 * answered at once without the plugin.
	 */
	private static String sOaid ="";
	/**
	 * Written by the background thread in initApplication and read from callers' threads, hence
	 * volatile; stays empty until that thread stores an ID.
	 */
	private static volatile String mDeviceGaid ="";

	public static void initApplication(final Application app) {
		mApp = app;
		ZSLog.error(Tag, ZSActionType.initApplication, "initApplication" + mApp);
		IPUtil.sendGetIp(ZSActionType.initApplication);
		//在子线程中获取GAID
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String gmsAdid = GaidUtil.getAdvertisingIdInfo(app).getId();
					Log.i(Tag, "mDeviceGaid: " + gmsAdid);
					// Removing every '0' and '-' leaves nothing only when the ID has no other
					// characters, so such an ID is not stored and mDeviceGaid stays empty.
					String cleanAdid = gmsAdid.replace("0", "").replace("-", "");
					Log.i(Tag, "mDeviceGaid: " + cleanAdid);
					if (!TextUtils.isEmpty(cleanAdid)) {
						mDeviceGaid = gmsAdid;
					}
				} catch (Exception e) {
					// Reached on any failure of the lookup, including a null info object; the
					// cached ID then stays empty.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 初始化当前activity
	 * @param activity
	 */
	public static void initActivity(Activity activity){
		IPUtil.sendGetIp(ZSActionType.initActivity);
	}

	/**
	 * Returns the SSID without quote characters, or an empty string when uninitialised, when Wi-Fi
	 * is not enabled or when there is no connection info.
	 */
	public static String getWifiName() {
		if (mApp==null){
			Log.e(Tag, "DeviceUtil is not inited");
			return "";
		}

		String wifiName ="";
		WifiManager wifiManager = (WifiManager) mApp.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				wifiName = wifiInfo.getSSID();
			}
		}
		//获取如果名字前后有引号,去除引号
		wifiName = wifiName.replace("\"","");
		return wifiName;
	}

	/**
	 * 返回网络类型
	 * @return
	 */
	public static int getNetworkType(){
		if (mApp==null){
			Log.e(Tag, "DeviceUtil is not inited");
			return NETTYPE_WIFI;
		}

		// Wi-Fi, no active network and non-mobile types such as ethernet all end as NETTYPE_WIFI
		// (0).
		int netType = NETTYPE_WIFI;
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) {
			return netType;
		}

		int nType = info.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			int nSubType = info.getSubtype();
			// Subtypes are grouped by the listed codes, and any code not listed, including 0,
			// falls to default and counts as 5G; e.g. subtype 13 gives NETTYPE_4G (3) and subtype
			// 20 gives NETTYPE_5G (4).
			switch (nSubType) {
			case 1:
			case 2:
			case 4:
			case 7:
			case 11:
				netType = NETTYPE_2G;//移动2G
				break;
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
				netType = NETTYPE_3G;//移动3G
				break;
			case 13:
				netType = NETTYPE_4G;//移动4G
				break;
			default:
				netType = NETTYPE_5G;//其余类型归类为5g
			}
		}

		return netType;
	}

	public static long getAppVersionCode(ZSActionType actionType) {
		long appVersionCode=0;
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return 0;
		}
		try {
			PackageInfo info = mApp.getApplicationContext().getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
			// getLongVersionCode exists only from API 28 and also carries the upper version-code
			// bits; older releases only have the int field. A missing package leaves the result at
			// 0.
			if (Build.VERSION.SDK_INT >= 28) {
				appVersionCode = info.getLongVersionCode();
			} else {
				appVersionCode = info.versionCode;//old deprecated
			}
		} catch (PackageManager.NameNotFoundException e) {
			ZSLog.error(Tag,actionType,e.getMessage());
		}
		return appVersionCode;
	}

	public static String getAppVersionName(ZSActionType actionType) {
		String versionName="";
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return "";
		}
		try {
			versionName = mApp.getApplicationContext().getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ZSLog.error(Tag,actionType,e.getMessage());
		}
		return versionName;
	}

	public static String getOperatorName(ZSActionType actionType) {
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return "";
		}
		TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}
	
    /**  
     * 得到系统默认时区相对GMT的小时偏移，例：+8
     * @return  
     */  
    public static String getGmtTimeZone(){
        TimeZone timeZone=TimeZone.getDefault();
		// Uses the offset in force now, so daylight saving is included, and integer division drops
		// minutes: +5:30 (19,800,000 ms) gives 5, returned as "+5", and -3:30 gives "-3".
		int rawOffset = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
		return rawOffset >= 0 ? ("+" + rawOffset) : rawOffset + "";
    }

	
	/**
	 * 获取设备 唯一的udid
	 * @return udid
	 */
	public static String getDeviceIdentifier(ZSActionType actionType) {
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return "";
		}
		// Joins the cached advertising ID with Build.SERIAL; before the background lookup has
		// stored an ID, the result starts with "-".
		return getAndroidId(actionType) + "-" + android.os.Build.SERIAL;
	}


	/**
	 * 获取设备
	 * @return Gaid
	 *
	 */
	public static String getGaid() {
		return mDeviceGaid;
	}

	/**
	 * 获取设备 DRM 地址
	 * @return drmid  注意： 异常返回 空字符串 ""
	 *
	 */
	public static String getDRMId() {
		String drm_no = "";
		UUID widevine_uuid = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
		
		try {
			// If the device has no DRM support for this scheme, the constructor throws and the
			// method returns an empty string; other exceptions are not caught here.
			MediaDrm wvDrm = new MediaDrm(widevine_uuid);
			byte[] wv_id = wvDrm.getPropertyByteArray("deviceUniqueId");
			wvDrm.release();
			
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<wv_id.length;i++) {
				// Each byte is appended as a signed decimal with no separator, so bytes {5, -12,
				// 0} become "5-120".
				sb.append(wv_id[i]);
			}			
			drm_no = sb.toString() ;

		} catch (UnsupportedSchemeException e) {
			drm_no = "";
			e.printStackTrace();	
		}
		System.out.println("getDRMId result :" + drm_no);
		return drm_no ;
	}
	
	/**
	 * 获取设备屏幕尺寸
	 * @param actionType
	 * @return ScreenSize 字符串
	 */
	public static String getScreenSize(ZSActionType actionType) {
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return "0*0";
		}
		DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
		// Size in pixels as width*height, e.g. "1080*2340"; "0*0" marks the uninitialised case.
		return dm.widthPixels +"*"+dm.heightPixels;
	}

	/**
	 * 获取设备标识，这里直接返回GAID
	 * @return gaid
	 */
	public static String getAndroidId(ZSActionType actionType) {
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return "";
		}
		// Empty until the background thread in initApplication has stored an ID.
		return mDeviceGaid;
	}

		/**
		 * 获取设备标识，Android 10 及以上返回空字符串，否则返回GAID
		 * @return gaid
		 */
		public static String getDeviceIMEI(ZSActionType actionType) {
			if (mApp == null) {
				ZSLog.error(Tag, actionType, "DeviceUtil is not inited");
				return "";
			}
			if (Build.VERSION.SDK_INT >= 29) {
				return "";
			}
			return mDeviceGaid;
		}

	/**
	 *获取双卡imei，当前总是返回空字符串
	 * @return ""
	 */
	public static String getImeiOrMeid(boolean isMeid,ZSActionType actionType) {
		if (Build.VERSION.SDK_INT >= 29) {
			return "";
		}
		// When uninitialised only an error is logged; the result is still empty.
		if (mApp == null) {
			ZSLog.error(Tag, actionType, "DeviceUtil is not inited");
		}
		return "";
	}

	/**
	 * 通过反射获取数据
	 * @param key
	 * @return
	 */
	private static String getSystemPropertyByReflect(String key) {
		// Reads a system property through the hidden android.os.SystemProperties.get(key, default)
		// with "" as default; any reflection failure also yields "".
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method getMethod = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
			return (String) getMethod.invoke(clazz, new Object[]{key, ""});
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 取出两个值中较小的一个，都为空则返回空字符串
	 * @param arg1
	 * @param arg2
	 * @return
	 */
	private static String getMinOne(String arg1, String arg2) {
		boolean flag1 = TextUtils.isEmpty(arg1);
		boolean flag2 = TextUtils.isEmpty(arg2);
		if(flag1 && flag2) {
			return "";
		}else if(!flag1 && !flag2) {
			// Lexicographic String order, so "abc" wins over "abd" and "10" over "9"; equal values
			// return arg1.
			return arg1.compareTo(arg2) <= 0 ? arg1 : arg2;
		}else if(!flag1) {
			return arg1;
		}else{
			return arg2;
		}
	}
	
	/**
	 * 获取网络是否连接
	 * @param actionType
	 * @return
	 */
	public static boolean isNetworkConnected(ZSActionType actionType) {
		if (mApp==null){
			ZSLog.error(Tag,actionType,"DeviceUtil is not inited");
			return false;
		}
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		if (info != null && info.isConnectedOrConnecting()) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取操作系统版本号
	 * 
	 * @return
	 */
	public static String getSystemVersion() {
		String version = Build.VERSION.RELEASE;
		if(version ==null) {
			return "";
		}
		return version;
	}
	
	//获取设备型号
	public static String getPhoneModel(){
		String model = Build.MODEL;
		if(model == null) {
			model =  "";
		}
		return model;
	}
	
	/**
     * 返回cpu的信息
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            // Runs cat on /proc/cpuinfo, joins all output lines with no separator and lowercases
            // them; an IOException at any point gives "", because result is only assigned after
            // reading ends.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException ex) {
        }
        return result;
    }

    /**
     * True when the device reports no default light sensor; it takes its own Context, so it works
     * before initApplication.
     */
    public static boolean notHasLightSensorManager(Context context){
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(null == sensor){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取应用名称
     * @return
     */
    public static String getAppName(ZSActionType actionType){
		if (mApp==null){
			return "";
		}
        try {
            PackageManager packageManager = mApp.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(mApp.getApplicationInfo()));
        }catch (Throwable e){
			ZSLog.error(Tag,actionType, "getAppName >> e:"+e.toString());
            // Any Throwable gives null here, whereas the uninitialised case gives "".
            return null;
        }
    }
	/**
	 * 添加oaid 查询监听
	 * @param listenter  监听对象
	 */
	public static void getOaid(IZSOaidListenter listenter,final ZSActionType actionType){
		// Each call enqueues the listener with its action type and tries to start processing; if a
		// lookup is already running, the request waits its turn.
		ZSOaidListenerInfo item = new ZSOaidListenerInfo(listenter,actionType);
		sOaidListenerQueue.add(item);
		handleOaidListenerQueue();
	}
	public static String getOaid(){
		return sOaid;
	}
	private static void handleOaidListenerQueue(){
		// Only one request is served at a time; finishOaidListener clears the flag and re-enters
		// here for the next one.
		if (sIsHandleOaid){
			return;
		}
		if (sOaidListenerQueue.size()<=0){
			return;
		}
		sIsHandleOaid=true;
		final ZSOaidListenerInfo oaidListenerInfo = sOaidListenerQueue.get(0);
		final IZSOaidListenter listener = oaidListenerInfo.getListener();
		final ZSActionType actionType = oaidListenerInfo.getActionType();
		// A cached OAID answers the head request at once; finishing then recurses into the next
		// request, so a backlog drains synchronously.
		if (!TextUtils.isEmpty(sOaid)){
			if (listener!=null) {
				listener.onOnIdsAvalid(sOaid);
			}
			finishOaidListener(oaidListenerInfo);
			return ;
		}
		//判断设置是否打开
		String pluginStr = ZSProperties.getValue(mApp, "plugin",actionType);
		if (TextUtils.isEmpty(pluginStr)){
			ZSLog.info(Tag,actionType,"properties plugin is null");
			if (listener!=null) {
				listener.onSupportOaid(false, -1);
			}
			finishOaidListener(oaidListenerInfo);
			return;
		}
		try {
			// Expects the "plugin" property to be JSON whose "oaid" entry is itself a JSON object,
			// e.g. {"oaid":{"status":true}}; a missing entry, status false or unparsable text each
			// reports onSupportOaid(false, -1) and moves on.
			JSONObject pluginObject = new JSONObject(pluginStr);
			String oaidStr = pluginObject.optString("oaid");
			if (!TextUtils.isEmpty(oaidStr)){
				JSONObject oaidObject = new JSONObject(oaidStr);
				boolean isStatus = oaidObject.optBoolean("status");
				if (!isStatus){
					ZSLog.info(Tag,actionType,"the oaid plugin status is false");
					if (listener!=null) {
						listener.onSupportOaid(false, -1);
					}
					finishOaidListener(oaidListenerInfo);
					return;
				}
			}else {
				ZSLog.info(Tag,actionType,"oaid not exist in plugin data");
				if (listener!=null) {
					listener.onSupportOaid(false, -1);
				}
				finishOaidListener(oaidListenerInfo);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ZSLog.error(Tag,actionType,"parse plugin data error");
			if (listener!=null) {
				listener.onSupportOaid(false, -1);
			}
			finishOaidListener(oaidListenerInfo);
			return;
		}
		try {
			// The plugin reports to this wrapper, which updates sOaid before forwarding to the
			// caller's listener and then releases the queue.
			IZSOaidListenter initListener = new IZSOaidListenter() {
				@Override
				public void onSupportOaid(boolean success, int errorcode) {
					if (!success) {
						sOaid = "";
					}
					//错误码为1008614或0时不结束，等待onOnIdsAvalid回调
					if (errorcode != 1008614 && errorcode != 0 ) {
						ZSLog.debug(Tag,"onSupportOaid sOaidListeners size is:" + sOaidListenerQueue.size());
						if (listener != null) {
							listener.onSupportOaid(false, -1);
						}
						finishOaidListener(oaidListenerInfo);
					}
				}

				@Override
				public void onOnIdsAvalid(String oaid) {
					sOaid = oaid;
					ZSLog.debug(Tag,"onOnIdsAvalid sOaidListeners size is:" + sOaidListenerQueue.size());
					if (listener != null) {
						listener.onOnIdsAvalid(sOaid);
					}else {
						ZSLog.debug(Tag, "oaid listener is null");
					}
					finishOaidListener(oaidListenerInfo);
				}
			};
			String className = "com.solratec.plugin.oaid.MiitAPI";
			Object[] actualInputArgs = new Object[]{mApp,initListener};
			Class[] formActualArgTypes = new Class[]{Application.class,IZSOaidListenter.class};
			ZSLog.info(Tag,actionType,"init initMitt " +className);
			// Hands mApp and the wrapper to the plugin's initApplication through ZSInvokeHelper;
			// if that throws, the request fails with -1 and the queue moves on.
			ZSInvokeHelper.invokeMethod(className, "initApplication", actualInputArgs, formActualArgTypes);

		}catch (Exception e){
			ZSLog.error(Tag,actionType,"init initMitt plug Exception");
			e.printStackTrace();
			if (listener!=null) {
				listener.onSupportOaid(false, -1);
			}
			finishOaidListener(oaidListenerInfo);
		}
	}

	private static void finishOaidListener(ZSOaidListenerInfo oaidListenerInfo){
		// Dropping this request and clearing the flag must come before the recursive call, or the
		// next request would be seen as blocked.
		sOaidListenerQueue.remove(oaidListenerInfo);
		sIsHandleOaid=false;
		handleOaidListenerQueue();
	}

	/**
	 * Seeds the cache from outside; a non-empty value makes later OAID requests skip the plugin.
	 */
	public static void setOaid(String oaid) {
		sOaid = oaid;
	}
}
