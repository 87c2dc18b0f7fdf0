/*
 * Gathers device, app, locale, storage and identifier values into string maps for analytics and
 * request parameters. Most getters wrap one platform call in a try block and fall back to an empty
 * string, zero or a sentinel, so a failed lookup does not stop the map from being built.
 * buildAnalyticsParams and buildRequestParams are the two assembly points that call the other
 * getters. The user agent is cached in static fields, and on a background thread before API 17 it
 * is filled in later by work posted to the main looper.
 */
package com.zaltavik.analysis.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solratec.util.GaidUtil;
import com.zaltavik.analysis.basicdata.AbTestKeys;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 手机基本情况
 * 
 */
public class DeviceInfo {
	private static final String AID_KEY = "aid";

	private static final Uri ATTRIBUTION_URI = Uri
			.parse("content://com.facebook.katana.provider.AttributionIdProvider");

	/**
	 * Set once a WebView lookup has been posted to the main thread, so repeated background calls
	 * post at most one runnable.
	 */
	private static boolean userAgentRequested = false;

	/**
	 * Shared user agent cache; getUserAgent refetches only while it is empty, and the main-thread
	 * runnable in fetchUserAgent writes it later.
	 */
	private static String cachedUserAgent = "";

	/**
	 * 检查指定app是否在当前设备上安装
	 */
	private static boolean isPackageInstalled(String pkgName,Context context) {
		// Any failure, including an unknown package name, is reported as not installed.
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(pkgName,PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 获取设备标识id
	 * 
	 * @return 获取设备标识id
	 */
	private static String getAttributionId(Context context) {
		String[] projection = { AID_KEY };
		Cursor c = context.getContentResolver().query(ATTRIBUTION_URI,
				projection, null, null, null);
		// An absent provider (null cursor) or an empty result both yield "", and the cursor is
		// closed on both this path and the success path.
		if (c == null || !c.moveToFirst()) {
			if (c != null) {
				c.close();
			}
			return "";
		}
		@SuppressWarnings("deprecation")
		String attributionId = c.getString(c.getColumnIndex(AID_KEY));
		c.close();
		return attributionId;
	}

	/**
	 * 查询是否限制广告跟踪
	 * 
	 * @return -1 异常，0 未限制，1 已限制
	 */
	public static int getAdTrackingLimited(Context context) {
		try {
			GaidUtil.Info adInfo = GaidUtil.getAdvertisingIdInfo(context);
			// Returns 1 when limited and 0 when not; any exception from the lookup falls through
			// to -1.
			return adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
		} catch (Throwable e) {
		}
		return -1;
	}

	/**
	 * 默认区域设置
	 */
	public static String getLocale() {
		String locale = "";
		try {
			locale = Locale.getDefault().toString();
		} catch (Throwable e) {
		}
		return locale;
	}

	/**
	 * 所属地区
	 */
	public static String getCountry() {
		String country = "";
		try {
			country=Locale.getDefault().getCountry();
		}catch (Throwable e){
		}
		return country;
	}

	/**
	 * 设备语言
	 */
	public static String getLanguage(Context context) {
		String language = "";
		try {
			Configuration config = context.getResources().getConfiguration();
			Locale sysLocale = config.locale;
			language = Locale.getDefault().toString();
		} catch (Throwable e) {
		}
		return language;
	}

	/**
	 * 获取时区
	 */
	public static String getTimeZoneName() {
		String tzNameString = "";
		try {
			// 当前默认时区
			TimeZone curTimeZone = TimeZone.getDefault();
			// 获取当前语言下的时区名称
			tzNameString = curTimeZone.getDisplayName(
					curTimeZone.inDaylightTime(new Date()), TimeZone.SHORT);
		} catch (Throwable e) {
		}
		return tzNameString;
	}
	
	public static String getTimeZoneId(){
		String id = "";
		try{
			id = TimeZone.getDefault().getID();
		}catch(Throwable e){
		}
		return id;
	}
	
	/**
	 * Return the manufacturer of the product/hardware.
	 * 
	 * @return manufacturer of the product/hardware
	 */
	public static String getBrand() {
		String brand = "";
		try {
			// Spaces become underscores, so a manufacturer "Some Maker" is reported as
			// "Some_Maker".
			brand = Build.MANUFACTURER.replace(" ", "_");
		} catch (Throwable e) {
		}
		return brand;
	}

	/**
	 * 当前手机卡运营商
	 */
	public static String getCarrierName(Context context) {
		String carrierName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = telephonyManager.getNetworkOperatorName();
		} catch (Throwable e) {
		}
		// An empty operator name and a failed lookup both end up as the fixed text "NoCarrier".
		if (TextUtils.isEmpty(carrierName)) {
			carrierName = "NoCarrier";
		}
		return carrierName;
	}

	/**
	 * view单位密度
	 */
	public static double getDensity(Context context) {
		float val = 0.0f;
		try {
			// Returns 0.0 if the metrics lookup throws; getDisplayMetrics itself swallows errors
			// and may return unfilled metrics.
			val = getDisplayMetrics(context).density;
		} catch (Throwable e) {
			return val;
		}
		return val;
	}

	/**
	 * The user-visible SDK version of the framework.
	 * <p>
	 * Possible values are defined in {@link Build.VERSION_CODES}.
	 * 
	 * @return The user-visible SDK version of the framework
	 */
	public static int getSdkVersion() {
		int vesion = 0;
		try {
			vesion = Build.VERSION.SDK_INT;
		} catch (Throwable e) {
		}
		return vesion;
	}

	/**
	 * Return the user-visible version string .
	 * 
	 * @return The user-visible version string
	 */
	public static String getOsVersion() {
		String release = "";
		try {
			release = Build.VERSION.RELEASE;
		} catch (Throwable e) {
			
		}
		return release;
	}

	/**
	 * 当前程序的版本代码 versionCode
	 */
	public static int getVersionCode(Context context) {
		int versionCode=0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Throwable e) {
		}
		return versionCode;
	}

	/**
	 * 当前程序的版本名称 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.versionName;
		} catch (Throwable e) {
		}

		return "";
	}

	/**
	 * 获取view显示矩阵
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);
		} catch (Throwable e) {
		}
		return displayMetrics;
	}

	/**
	 * 获取cpu核心数量
	 */
	public static int getCpuCount() {
		int count = 0;
		try {
			// Reports at least 1 core; 0 appears only if the runtime call throws.
			count = Math.max(Runtime.getRuntime().availableProcessors(), 1);
		} catch (Throwable e) {
		}
		return count;
	}
	
	/**
	 * 可用外置内存(GB)
	 */
	public static long getAvailableExternalStorage(){
		long ret = 0L;
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				// Both factors are widened to long before multiplying, so 5,000,000 blocks of 4096
				// bytes (about 20.5e9) do not overflow int.
				ret = (long) stat.getAvailableBlocks()
						* (long) stat.getBlockSize();
			}
			// Runs even when storage is not mounted, turning the initial 0 into 0 GB.
			ret = bytesToGb(ret);
		} catch (Throwable e) {
		}
		return ret;
	}
	
	/**
	 * 外置内存总数(GB)
	 */
	public static long getTotalExternalStorage(){
		long ret = 0L;
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				ret = (long) stat.getBlockCount()
						* (long) stat.getBlockSize();
			}
			ret = bytesToGb(ret);
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * 获取电池百分比
	 */
	public static int getBatteryLevel(Context context){
		if (context == null) {
			return 0;
		}
		// API 21 and later read the capacity percentage directly; older versions compute it from
		// the sticky battery broadcast.
		if (Build.VERSION.SDK_INT >= 21) {
			BatteryManager bm =
					(BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
			return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			Intent intent = new ContextWrapper(context.getApplicationContext())
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Level is scaled to a percentage with integer division, e.g. level 3 with scale 4
			// gives 300 / 4 = 75.
			return (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100)
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		}
	}

	/**
	 * Builds the analytics map keyed by ParamKeys; numeric values become strings via "" + value,
	 * which also turns a null into the text "null".
	 */
	public static Map<String, String> buildAnalyticsParams(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ParamKeys.ANDROID_ID, DeviceUtils.getAndroidId(context));
		map.put(ParamKeys.OPEN_ID,DeviceUtils.getOpenId());
		map.put(ParamKeys.DEVICE_ID, DeviceUtils.getDeviceId(context));
		map.put(ParamKeys.SYSTEM_NAME, DeviceInfo.getOsVersion());
		map.put(ParamKeys.SYSTEM_VERSION, ""+ DeviceInfo.getSdkVersion());
		map.put(ParamKeys.BRAND, DeviceInfo.getBrand());
		map.put(ParamKeys.DENSITY_DPI, ""+ DeviceUtils.getDensityDpi(context));
		map.put(ParamKeys.MODEL, DeviceInfo.getDeviceModel());
		map.put(ParamKeys.VERSION_CODE, ""+ DeviceInfo.getVersionCode(context));
		map.put(ParamKeys.VERSION_NAME, ""+ DeviceInfo.getVersionName(context));
		map.put(ParamKeys.SCREEN_WIDTH, ""+ DeviceUtils.getScreenWidth(context));
		map.put(ParamKeys.SCREEN_HEIGHT, ""+ DeviceUtils.getScreenHeight(context));
		map.put(ParamKeys.PACKAGE_NAME, ""+ DeviceUtils.getPackageName(context));

		map.put(ParamKeys.LANGUAGE, DeviceInfo.getLanguage(context));
		
		// The package name is stored under both PACKAGE_NAME and PACKAGE keys.
		map.put(ParamKeys.PACKAGE, ""+DeviceUtils.getPackageName(context));
		map.put(ParamKeys.ATTRIBUTION_ID,""+ DeviceInfo.getAttributionId(context));
		
		map.put(ParamKeys.LOCALE, ""+DeviceInfo.getLocale());
		map.put(ParamKeys.TIME_ZONE_NAME, ""+DeviceInfo.getTimeZoneName());
		
		map.put(ParamKeys.TIME_ZONE_ID, ""+DeviceInfo.getTimeZoneId());
		
		map.put(ParamKeys.CARRIER, ""+DeviceInfo.getCarrierName(context));
		map.put(ParamKeys.DENSITY, ""+DeviceInfo.getDensity(context));
		map.put(ParamKeys.CPU_COUNT, ""+DeviceInfo.getCpuCount());
		map.put(ParamKeys.TOTAL_STORAGE, ""+DeviceInfo.getTotalExternalStorage());
		map.put(ParamKeys.AVAILABLE_STORAGE, ""+DeviceInfo.getAvailableExternalStorage());
		map.put(ParamKeys.BUILD_ID, ""+getBuildId());
		// PLACEHOLDER is always sent as an empty value.
		map.put(ParamKeys.PLACEHOLDER, "");
		map.put(ParamKeys.SDK_VERSION, String.valueOf(ALYSDKConstant.VERSION_CODE));
		
		return map;
	}

	/**
	 * 组装所需要的参数
	 */
	public static HashMap<String, String> buildRequestParams(Context context) {
		// Builds the request map with literal key names, and draws product and user ids from the
		// SDK config held by AnalysisController.
		HashMap<String, String> map = new HashMap<>();
		map.put("os", "android");
		map.put("androidId", DeviceUtils.getAndroidId(context));
		map.put("systemName", DeviceInfo.getOsVersion());
		map.put("systemVersion", "" + DeviceInfo.getSdkVersion());
		map.put("brand", DeviceInfo.getBrand());
		map.put("model", DeviceInfo.getDeviceModel());
		map.put("appVersion", "" + DeviceInfo.getVersionName(context));
		map.put("width", "" + DeviceUtils.getScreenWidth(context));
		map.put("height", "" + DeviceUtils.getScreenHeight(context));
		map.put("pkg", "" + DeviceUtils.getPackageName(context));
		map.put("language", DeviceInfo.getLanguage(context));
		map.put("country",""+getCountry());

		map.put("sdkVer", String.valueOf(ALYSDKConstant.VERSION_CODE));
		map.put("gaid", ContextUtils.getString(ParamKeys.GAID_KEY));
		map.put("pid", AnalysisController.getInstance().getSdkConfig().productId);
		map.put("token", AnalysisController.getInstance().getSdkConfig().userId);
		map.put("openId",DeviceUtils.getOpenId());
		map.put("platform","android");
		map.put("drmid",getDrmId());

		Configuration config = context.getResources().getConfiguration();
		// Only landscape and portrait add the "orieatation" key; any other orientation value
		// leaves it out of the map.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			map.put("orieatation","l");
		}else if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
			map.put("orieatation","p");
		}

		try {
			// The A/B test value is URL-encoded as UTF-8; if encoding throws, the "ab" key is
			// simply omitted.
			String resultAb = URLEncoder.encode(AbTestKeys.abTestValue,"utf-8");
			map.put("ab",resultAb);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String getDrmId(){

		String result="";
		// The scheme UUID passed to MediaDrm to open the DRM session whose device property is read
		// below.
		final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL,
				0xA3C827DCD51D21EDL);
		MediaDrm mediaDrm = null;
		try {
			mediaDrm = new MediaDrm(WIDEVINE_UUID);
			byte[] wideVineId = mediaDrm.getPropertyByteArray("deviceUniqueId");
			StringBuffer stringBuffer = new StringBuffer();
			// Each byte is appended as a signed decimal with no separator, so bytes {1, -2}
			// produce "1-2".
			for (int i=0;i<wideVineId.length;i++)
			{
				stringBuffer.append(wideVineId[i]);
			}
			result=stringBuffer.toString();
		}catch(Throwable e)
		{
			// Any failure, such as an unsupported scheme, is logged and leaves the result as "".
			LogUtil.error("get DRMID Has error "+e.getMessage());
		}finally
		{
			// The MediaDrm instance is released in finally so the session is freed whether or not
			// the property read succeeded.
			if (mediaDrm != null) {
				mediaDrm.release();
			}
		}

		return result;
	}

	/**
	 * 获取user_agent
	 */
	public static String getUserAgent(Context context) {

		// Fetches only while the cache is empty and a context is given; a null context returns
		// whatever is cached, possibly "".
		if (TextUtils.isEmpty(cachedUserAgent)
				&& context != null) {
			cachedUserAgent = fetchUserAgent(context);
		}
		return cachedUserAgent;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static String fetchUserAgent(final Context context) {
		//4.2及以上直接获取默认UA
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				// On API 17 and later a failure here goes straight to the final empty return
				// without trying the fallbacks.
				return WebSettings.getDefaultUserAgent(context);
			} catch (Throwable e) {
			}
		} else {
			//4.2以下反射调用
			try {
				// Older versions build the settings object by reflection using class and method
				// names from ParamKeys, passing null for the delegate argument.
				Class<?> webSettingsClassicClass = Class.forName(ParamKeys.WEB_SETTINGS_CLASSIC_CLASS);
				Constructor<?> constructor = webSettingsClassicClass
						.getDeclaredConstructor(Context.class, Class.forName(ParamKeys.WEB_VIEW_DELEGATE_CLASS));
				constructor.setAccessible(true);
				Method method = webSettingsClassicClass
						.getMethod(ParamKeys.GET_USER_AGENT_METHOD);
				return (String) method.invoke(constructor.newInstance(context, null));
			} catch (Throwable e) {
			}
			//4.2以下反射调用失败直接用webview加载
			try {
				// A WebView can be created only on the main thread, so on that thread the agent is
				// read directly.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					return new WebView(context).getSettings().getUserAgentString();
				} else {
					if (!userAgentRequested) {
						userAgentRequested = true;
						// Off the main thread the lookup is posted to the main looper once; this
						// call returns the current cache, and a later getUserAgent call picks up
						// the value once the runnable has stored it.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
					}
					return cachedUserAgent;
				}
			} catch (Throwable e) {
			}
		}
		return "";
	}

	/**
	 * 将字节转换为GB
	 * @param size 字节数
	 */
	private static long bytesToGb(double size) {
		double gb;
		// 1024*1024*1024 equals 1073741824, which still fits in int; the result is rounded, so
		// 1,717,986,918 bytes (1.6 GB) reports as 2.
		gb = size / (1024 * 1024 * 1024);
		return Math.round(gb);
	}
	
	public static boolean isFirstAppInstalled(Context context){
		return isPackageInstalled(ParamKeys.FIRST_APP_PACKAGE,context);
	}
	
	public static boolean isSecondAppInstalled(Context context){
		return isPackageInstalled(ParamKeys.SECOND_APP_PACKAGE,context);
	}
	
	public static String getCpuAbi(){
		// The first supported ABI is the device's preferred one; "" is returned when the list is
		// empty.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static String getCpuArch(){
		// Returns "" when the os.arch system property is unset.
		return System.getProperty("os.arch", "");
	}

	public static String getKernelVersion(){
		return System.getProperty("os.version", "");
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber(){
		return Build.SERIAL;
	}

	//获取设备型号
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	
	//外存是否能读取和写入
	private static boolean isExternalStorageMounted(){
		// Storage counts as usable only when the state is exactly MEDIA_MOUNTED; read-only or
		// missing storage makes the storage getters return 0.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	public static String getBuildId(){
		// Prefixes the build id with "Build/", so an id "ABC123" is reported as "Build/ABC123".
		return "Build/"+Build.ID;
	}

}
