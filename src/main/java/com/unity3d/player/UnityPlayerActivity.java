/*
 * Bridges Unity game scripts to the ZSOpenCore SDK, the ZSPush library, Firebase Analytics and
 * plugins reached by name through ZSOpenCore.callFunction. Most script-facing methods take a
 * LuaName/MethodName/CbKey triple and answer by echoing it with a code and result as JSON through
 * UnitySendMessage; "Ea" methods return strings directly and "_CSharp" variants answer by event
 * name. Login, exit, logout and pay results go first to one-shot slots in the aGeneral arrays,
 * then to persistent triples set by the regist*Notify methods. onCreate makes the first instance
 * global and wires all SDK listeners before initOpenCore; later instances hand their intent to the
 * SDK and finish.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.unity3d.player.util.FBFileProvider;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSAntiAddictionListener;
import com.solratec.listener.IZSAppAdapter;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSPermissionListener;
import com.solratec.listener.IZSRewardVideoListener;
import com.solratec.listener.IZSUpdateListener;
import com.solratec.opencore.ZSOpenCore;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.plugin.weibo.WBShareData;
import com.solratec.push.ZSPush;
import com.solratec.push.ZSPushLocalNotification;
import com.solratec.push.ZSPushMessageReceiverInterfaces;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the UnityPlayer view as its only content and receives the player's unload and quit events
 * through IUnityPlayerLifecycleEvents, since the player is built with this instance as both
 * context and listener.
 */
public class UnityPlayerActivity extends Activity
    implements IUnityPlayerLifecycleEvents
{

	//全局Activity
	public static UnityPlayerActivity mAppActivity;

	/**
	 * Created in onCreate before the duplicate-instance check, so a second instance that finishes
	 * at once still owns a player object; the input, focus, memory and lifecycle overrides all use
	 * it and rely on onCreate having run.
	 */
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

	/**
	 * Log tag for most Log calls in this class; the notch logging and the price-list logging use
	 * their own literal tags instead.
	 */
	protected String TAG = "UnityTag"; 


	//通用回调参数存储，下标：0.登录 1.退出 2.注销 3.支付 4.时长限制 5.登录限制
	protected  String aGeneralLuaName[] = new String[6];
	/**
	 * The three arrays are parallel: index i in each holds one part of the reply triple for the
	 * same pending request, with the slot meanings listed above. They start as null, so the login,
	 * exit and logout listeners test for null as well as empty before replying, then reset all
	 * three to "" so a later SDK event with no new request is only logged.
	 */
	protected  String aGeneralMethodName[] = new String[6];
	protected  String aGeneralCbKey[] = new String[6];

	//注册的通知回调：注销、登录、退出、切换账号、移动网络设置
	protected  String mLogoutLuaName = "";
	/**
	 * Each notify triple is set by its regist*Notify method and never reset in this class, so it
	 * receives every matching SDK event after registration; the listeners require all three
	 * strings to be non-empty, so registering with an empty string in any position stops delivery.
	 */
	protected  String mLogoutmethodName = "";
	protected  String mLogoutCBKey = "";

	protected  String mLoginLuaName = "";
	protected  String mLoginmethodName = "";
	protected  String mLoginCBKey = "";

	protected  String mExitLuaName = "";
	protected  String mExitmethodName = "";
	protected  String mExitCBKey = "";

	protected  String mSwitchLuaName = "";
	protected  String mSwitchmethodName = "";
	protected  String mSwitchCBKey = "";

	/**
	 * Filled by setDataNetworkState and read in onActivityResult when the settings screen returns;
	 * unlike the other triples it is not tied to an SDK listener.
	 */
	protected  String mDataLuaName = "";
	protected  String mDatamethodName = "";
	protected  String mDataCBKey = "";

	//Lua注册的permanentCallBack回调，按绑定方法名保存
	private HashMap<String, PermanentCallBack> mPermanentCallBackMap = new HashMap<String, PermanentCallBack>();

	/**
	 * One stored reply triple for a persistent callback; instances live in mPermanentCallBackMap,
	 * keyed by the bind name given to registPermanentCallBack.
	 */
	protected class PermanentCallBack{
		protected String mLuaName = "";
		protected String mMethodName = "";
		protected String mCBKey = "";

		PermanentCallBack(String LuaName, String MethodName, String CbKey)
		{
			mLuaName = LuaName;
			mMethodName = MethodName;
			mCBKey = CbKey;
		}
	}

	/**
	 * Read only by onRequestPermissionsResult: while it holds "" no event is sent after a
	 * permission result, and a non-empty value makes every result send that event with code 0 and
	 * result "0".
	 */
	private String mcheckPermissionEventName = "";

	/**
	 * Fixed list consulted only by isExistMethodName, which answers "1" for an exact,
	 * case-sensitive match; adding a name here changes only that answer, not which methods exist
	 * or can be called.
	 */
	private final String[] validMethods =new String[] {
			"getMarginSize",
			"doPromoteByWX",
			"bindIDCard",
			"setAntiAddictGameStatus",
			"registTimeLimitNotify",
			"registLoginLimitNotify",
			"getReportBatchID",
			"reportProduct",
			"refreshToken",
			"getAccessToken",
			"sendSMS",
			"doPromoteByMobile",
			"doUpdatePassword",
			"doResetPassword",
			"doLogout",
			"login",
			"logout",
			"getAccountInfo",
			"setDebugMode",
			"getChannelNo",
			"getChannelName",
			"getChannelType",
			"getPayWay",
			"getGoodsList",
			"doLoginLocal",
			"getWifiName",
			"getNetworkType",
			"getDeviceIdentifier",
			"getDeviceIMEI",
			"getDeviceModel",
			"getOpenIP",
			"appVersionCodeLua",
			"appVersionCode",
			"getApkVersion",
			"installApk",
			"isAvailablePackage",
			"reportGdt_Start",
			"reportGdt_Regist",
			"reportGdt_Purchase",
			"isExistMethodName",
			"reportKS_Start",
			"reportKS_Regist",
			"reportKS_Purchase",
			"reportKS_NextDay",
			"reportKS_WeekStay",
			"registLogoutNotify", //注销回调
			"registLoginNotify",  //登录回调
			"registExitNotify",   //退出回调
			"registSwitchNotify",   //切换回调
			"reportRG_Register",
			"reportRG_Purchase",
			"reportRG",
			"reportRG_SetUniqueId",
			"getAdvertCode",
			"getUserOrigin",
			"getOaid",
			"isDataAvailableLua",
			"setDataNetworkState",
			"getGooglePriceList",
			"reportANALYSIS",
			"reportAppsFlyer",
			"setCustomerUserIdForAppsFlyer",
			"reportLogin",
			"requestFBInfo",
			

	};

	/**
	 * Order matters here: the command-line extra is rewritten and stored back on the intent before
	 * the UnityPlayer is created, the global instance is chosen before initSdk so a duplicate
	 * never registers SDK listeners, and the Firebase instance is obtained last.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		String unityIntentCommand = getIntent().getStringExtra("unity");
		unityIntentCommand = updateUnityCommandLineArguments(unityIntentCommand);
		getIntent().putExtra("unity", unityIntentCommand);
		
		// The same object is passed as Context and as the IUnityPlayerLifecycleEvents receiver,
		// which is how onUnityPlayerUnloaded and onUnityPlayerQuitted below get called.
		mUnityPlayer = new UnityPlayer(this, this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();


		//第一个实例作为全局Activity，重复拉起的实例直接结束
		if(mAppActivity == null)
		{
			// mAppActivity is never reset in this class, so only the first instance created in the
			// process becomes global; getApkVersion, isAvailablePackage, restartApplication and
			// onDestroy use it rather than this.
			mAppActivity = this;
			
			// Sent only for that first instance, through the "analysis" plugin, so repeated
			// launches that land in a duplicate instance do not log it again.
			ZSOpenCore.getInstance().callFunction("analysis","logEvent","T01");
			
		}
		else
		{
			// A later instance hands its launch intent to the SDK so the data it carries reaches
			// the running session, then finishes and returns before initSdk; its onDestroy still
			// runs and skips quitting the player because it is not mAppActivity.
			if(mAppActivity!=null && !mAppActivity.equals(this))
			{
				ZSOpenCore.getInstance().onNewIntent(this, getIntent());
				System.out.println("重复拉起");
				finish();
				return;
			}
		}
		initSdk();

		// On API 28 and above the window starts hidden and is shown later, either by
		// openFullScreenMode once system UI flags are set or by the focus timer after its
		// twentieth tick.
		if(Build.VERSION.SDK_INT>=28)
		{
			setVisible(false);
		}

		//启动省电策略界面
		MyUtils.StartPowerSaverIntent(this);

		// The field is static, so the instance is fetched once per process;
		// reportFireBaseAnalytics uses it directly and so expects onCreate to have run first.
		if (mFirebase == null) {
			mFirebase = FirebaseAnalytics.getInstance(this);
		}
	}

	private static FirebaseAnalytics mFirebase;

	/**
	 * Registers the update, exit, login, pay, logout and switch listeners, then calls
	 * initOpenCore, then requests network permissions; the listeners go in before initOpenCore so
	 * they are already in place when initialisation starts.
	 */
	private void initSdk() {
		
		// The initialisation result is only logged; nothing is sent to scripts for success or
		// failure.
		IZSListener initListener = new IZSListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "onInitSuccess() called");
			}
			@Override
			public void onFailed(int i) {
				Log.d (TAG, "onInitFailed() called with: code = [" + i + "]");
			}
		};
		// Debug mode is switched on here at every start; setDebugMode from scripts can change it
		// afterwards.
		ZSOpenCore.getInstance().setDebugMode(true);

		// Every update stage is only logged; no update progress or result reaches scripts.
		ZSOpenCore.getInstance().setUpdateListener(new IZSUpdateListener() {
			@Override
			public void onStartUpdating(int i) {
				Log.d (TAG, "onStartUpdating() called");
			}

			@Override
			public void onUpdateCompleted() {
				Log.d (TAG, "onUpdateCompleted() called");
			}

			@Override
			public void onUpdateProgress(int i) {
				Log.d (TAG, "onUpdateProgress() called with: i = [" + i + "]");
			}

			@Override
			public void onUpdateFailed(int i) {
				Log.d (TAG, "onUpdateFailed() called with: i = [" + i + "]");
			}

			@Override
			public void onCheckUpdateResult(boolean b) {

			}
			@Override
			public void onInitSdk() {

			}
		});

		// One exit result can reach scripts twice: first the one-shot triple stored in slot 1 by
		// doExit, then the persistent triple from registExitNotify. Example: after
		// doExit("A","m","k") and registExitNotify("B","n","j"), a success sends Code 0 "success"
		// to A/m/k and then to B/n/j, and a second success goes only to B/n/j because slot 1 was
		// emptied.
		ZSOpenCore.getInstance().setExitCallBack(new IZSListener() {
			@Override
			public void onSuccess() {
				
			//退出弹窗回调
			if (aGeneralLuaName[1] != null && !aGeneralLuaName[1].equals("")
			&& aGeneralMethodName[1] != null && !aGeneralMethodName[1].equals("")
			&& aGeneralCbKey[1] != null && !aGeneralCbKey[1].equals(""))
			{
				CallCSharpFunc(aGeneralLuaName[1],aGeneralMethodName[1],aGeneralCbKey[1],0,"success");
				// Clearing the slot makes the exit reply one-shot; without it every later exit
				// event would also answer the earlier doExit call.
				aGeneralLuaName[1] = "";
				aGeneralMethodName[1] = "";
				aGeneralCbKey[1] = "";
			}
			else
			{
				Log.d(TAG, "Exit not callback");
			}

				//退出弹窗后的回调---lua
			if(!mExitLuaName.equals("") && !mExitmethodName.equals("") && !mExitCBKey.equals(""))
			{
				// Fires whether or not slot 1 was filled, so the registered exit notify hears
				// every exit result.
				CallCSharpFunc(mExitLuaName, mExitmethodName, mExitCBKey, 0, "success");
			}
				
			}

			// Same routing as success, with the SDK error code as Code and "failed" as Result.
			@Override
			public void onFailed(int i) {
			//退出弹窗回调
			if (aGeneralLuaName[1] != null && !aGeneralLuaName[1].equals("")
			&& aGeneralMethodName[1] != null && !aGeneralMethodName[1].equals("")
			&& aGeneralCbKey[1] != null && !aGeneralCbKey[1].equals(""))
			{
				CallCSharpFunc(aGeneralLuaName[1],aGeneralMethodName[1],aGeneralCbKey[1],i,"failed");
				aGeneralLuaName[1] = "";
				aGeneralMethodName[1] = "";
				aGeneralCbKey[1] = "";
			}
			else
			{
				Log.d(TAG, "Exit not callback");
			}

				//退出弹窗后的回调---lua
			if(!mExitLuaName.equals("") && !mExitmethodName.equals("") && !mExitCBKey.equals(""))
			{
				CallCSharpFunc(mExitLuaName, mExitmethodName, mExitCBKey, i, "failed");
			}


			}
		});

		// Login results go to slot 0, filled by login(), and then to the registLoginNotify triple;
		// on success both receive the same access-token JSON.
		ZSOpenCore.getInstance().setLoginCallBack(new IZSListener() {
			//登录回调
			@Override
			public void onSuccess() {
				
				// Read once into a local so both recipients get the identical string.
				String infoJson = ZSOpenCore.getInstance().getAccessTokenInfo();
				Log.d(TAG, "=================login ok");
				if (aGeneralLuaName[0] != null && !aGeneralLuaName[0].equals("")
					&& aGeneralMethodName[0] != null && !aGeneralMethodName[0].equals("")
					&& aGeneralCbKey[0] != null && !aGeneralCbKey[0].equals(""))
				{
					CallCSharpFunc(aGeneralLuaName[0],aGeneralMethodName[0],aGeneralCbKey[0],0,infoJson);
					aGeneralLuaName[0] = "";
					aGeneralMethodName[0] = "";
					aGeneralCbKey[0] = "";
				}
				else
				{
					Log.d(TAG, "Login not callback");
				}
				

				//登录后的回调---lua
				if(!mLoginLuaName.equals("") && !mLoginmethodName.equals("") && !mLoginCBKey.equals(""))
				{
					CallCSharpFunc(mLoginLuaName, mLoginmethodName, mLoginCBKey, 0, infoJson);
				}
				
			}

			@Override
			public void onFailed(int i) {
				
				if (aGeneralLuaName[0] != null && !aGeneralLuaName[0].equals("")
					&& aGeneralMethodName[0] != null && !aGeneralMethodName[0].equals("")
					&& aGeneralCbKey[0] != null && !aGeneralCbKey[0].equals(""))
				{
					CallCSharpFunc(aGeneralLuaName[0],aGeneralMethodName[0],aGeneralCbKey[0],i,"failed");
					aGeneralLuaName[0] = "";
					aGeneralMethodName[0] = "";
					aGeneralCbKey[0] = "";
				}
				else
				{
					Log.d(TAG, "Login not callback");
				}

				//登录后的回调---lua
				if(!mLoginLuaName.equals("") && !mLoginmethodName.equals("") && !mLoginCBKey.equals(""))
				{
					CallCSharpFunc(mLoginLuaName, mLoginmethodName, mLoginCBKey, i, "failed");
				}
			}
		});
		// Pay results answer the triple doPay stored in slot 3, with the SDK's result string on
		// success or the error code and "failed" on failure; the slot is emptied afterwards, and
		// there is no persistent pay notify.
		ZSOpenCore.getInstance().setPayCallBack(new IZSOpenListenter() {
			@Override
			public void onSuccess(String str) {
				//支付回调
				Log.d(TAG, "doPay onSuccess() called with: str = [" + str + "]");
				
				CallCSharpFunc(aGeneralLuaName[3],aGeneralMethodName[3],aGeneralCbKey[3],0,str);
				aGeneralLuaName[3] = "";
				aGeneralMethodName[3] = "";
				aGeneralCbKey[3] = "";

			}

			@Override
			public void onFailed(int i) {
				//支付回调
				Log.d(TAG, "doPay onFailed() called with: str = [" + i + "]");
				
				CallCSharpFunc(aGeneralLuaName[3],aGeneralMethodName[3],aGeneralCbKey[3],i,"failed");
				aGeneralLuaName[3] = "";
				aGeneralMethodName[3] = "";
				aGeneralCbKey[3] = "";

			}
		});
		// Logout results go to slot 2, filled by both doLogout and logout, and then to the
		// registLogoutNotify triple; as with exit, one event can produce two replies.
		ZSOpenCore.getInstance().setLogoutCallBack(new IZSListener() {
			//注销回调
			@Override
			public void onSuccess() {
				
				Log.d(TAG, "onLogoutSuccess() called with: msg = ");
				
				if (aGeneralLuaName[2] != null && !aGeneralLuaName[2].equals("")
					&& aGeneralMethodName[2] != null && !aGeneralMethodName[2].equals("")
					&& aGeneralCbKey[2] != null && !aGeneralCbKey[2].equals(""))
				{
					CallCSharpFunc(aGeneralLuaName[2],aGeneralMethodName[2],aGeneralCbKey[2],0,"success");
					aGeneralLuaName[2] = "";
					aGeneralMethodName[2] = "";
					aGeneralCbKey[2] = "";
				}
				else
				{
					Log.d(TAG, "Logout not callback");
				}

				//注销后的回调---lua
				if (!mLogoutLuaName.equals("") && !mLogoutmethodName.equals("") && !mLogoutCBKey.equals("")) {
					CallCSharpFunc(mLogoutLuaName, mLogoutmethodName, mLogoutCBKey, 0, "success");
				}

			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "onLogoutFail() called with: code = [" + i + "]");
				
				if (aGeneralLuaName[2] != null && !aGeneralLuaName[2].equals("")
					&& aGeneralMethodName[2] != null && !aGeneralMethodName[2].equals("")
					&& aGeneralCbKey[2] != null && !aGeneralCbKey[2].equals(""))
				{
					CallCSharpFunc(aGeneralLuaName[2],aGeneralMethodName[2],aGeneralCbKey[2],i,"failed");
					aGeneralLuaName[2] = "";
					aGeneralMethodName[2] = "";
					aGeneralCbKey[2] = "";
				}
				else
				{
					Log.d(TAG, "Logout not callback");
				}

				//注销后的回调---lua
				if (!mLogoutLuaName.equals("") && !mLogoutmethodName.equals("") && !mLogoutCBKey.equals("")) {
					CallCSharpFunc(mLogoutLuaName, mLogoutmethodName, mLogoutCBKey, i, "failed");
				}
			}
		});
		// Switch results go only to the registSwitchNotify triple, because doSwitchAccount stores
		// no triple of its own.
		ZSOpenCore.getInstance().setSwitchCallBack(new IZSListener() {
			//切换回调
			@Override
			public void onSuccess() {
				
				Log.d(TAG, "onSwitchSuccess() called with: s = ");
				
				if (!mSwitchLuaName.equals("") && !mSwitchmethodName.equals("") && !mSwitchCBKey.equals("")) {
					CallCSharpFunc(mSwitchLuaName, mSwitchmethodName, mSwitchCBKey, 0, "success");
				}

			}

			@Override
			public void onFailed(int i) {
				// A cancel code yields Result "cancel" and every other code "failed", so scripts
				// can tell a user cancel apart by text; both replies still carry the numeric code.
				if (i == ZSCodeConstants.ERR_SWITCH_ACCOUNT_CANCLE) {  //切换被取消
					Log.d(TAG, "onSwitchFail() called with: i = [" + i + "]");

					if (!mSwitchLuaName.equals("") && !mSwitchmethodName.equals("") && !mSwitchCBKey.equals("")) {
						CallCSharpFunc(mSwitchLuaName, mSwitchmethodName, mSwitchCBKey, i, "cancel");
					}

				} else {
					Log.d(TAG, "onSwitchFail() called with: i = [" + i + "]");

					if (!mSwitchLuaName.equals("") && !mSwitchmethodName.equals("") && !mSwitchCBKey.equals("")) {
						CallCSharpFunc(mSwitchLuaName, mSwitchmethodName, mSwitchCBKey, i, "failed");
					}

				}
			}
		});

		// Called after all listener setters above; its own listener only logs.
		ZSOpenCore.getInstance().initOpenCore(this,initListener);

		// The array lists four network-related permissions; grant and deny results are only logged
		// and do not gate any later call.
		String[] PERMISSIONS_STORAGE = {
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.CHANGE_WIFI_STATE",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.INTERNET"};
		ZSOpenCore.getInstance().requestPermission(PERMISSIONS_STORAGE, new IZSPermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCode, String... permissions) {
				Log.d(TAG,"同意授权requestCode="+requestCode+" permission："+permissions);
			}

			@Override
			public void onPermissionsDenied(int requestCode, String... permissions) {
				Log.d(TAG, "拒绝授权requestCode="+requestCode+" permission："+permissions);
			}
		});
	}

	/**
	 * Shows a toast and, when mobile data reads as off, opens the data-roaming settings with the
	 * same request code as setDataNetworkState, so its return also triggers the reply in
	 * onActivityResult using whatever mData triple is stored at that time.
	 */
	private void forceSendRequestByMobileData() {
		if (!isDataAvailable()) {
			Toast.makeText(this, "当前移动网络不可用， 将跳转到设置界面", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			startActivityForResult(intent, RESULT_CODE_ACTION_NETWORK_OPERATOR_SETTINGS);
		}else{
			Toast.makeText(this, "当前移动网络可用", Toast.LENGTH_LONG).show();
		}
	}

	//获取ConnectivityManager
	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	//lua版本判断移动网络是否开启，"0"开启 "1"未开启
	public void isDataAvailableLua(String LuaName,String MethodName,String CbKey)
	{
		// Turns the boolean into a string: enabled gives "0", disabled or unreadable gives "1";
		// Code is always 0.
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, isDataAvailable()? "0" : "1");
	}

	//判断当前移动网络是否开启
	public boolean isDataAvailable() {
		// Reads the hidden ConnectivityManager.getMobileDataEnabled through reflection; any
		// failure, such as the method being absent, access refused or a null result failing to
		// unbox, is caught and leaves false, which callers report as "1".
		Method getMobileDataEnabledMethod = null;
		boolean isOpen = false ;
		try {
			//反射获取隐藏方法
			getMobileDataEnabledMethod = ConnectivityManager.class
					.getDeclaredMethod("getMobileDataEnabled");

			getMobileDataEnabledMethod.setAccessible(true);
			isOpen = (Boolean) getMobileDataEnabledMethod.invoke(getConnectivityManager(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	//打开移动数据网络设置界面，返回后通过lua回调结果
	public void setDataNetworkState(String LuaName,String MethodName,String CbKey)
	{
		// Stores the reply triple, then opens the data-roaming settings; the answer is sent only
		// when that screen returns, from onActivityResult with request code 1001, and reflects the
		// state read at that moment.
		mDataLuaName = LuaName;
		mDatamethodName = MethodName;
		mDataCBKey = CbKey;
		Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		startActivityForResult(intent, RESULT_CODE_ACTION_NETWORK_OPERATOR_SETTINGS);
	}

	/**
	 * Message tags for the handler (what 1 answers getMarginSize, what 2 applies full-screen mode)
	 * and the request code of the mobile-data settings screen.
	 */
	private final int MARGIN_SIZE = 1;
	private final int OPEN_FULL_SCREEN = 2;
	private final int RESULT_CODE_ACTION_NETWORK_OPERATOR_SETTINGS = 1001;

	/**
	 * One Timer for the whole activity. Every focus change on API 28+ schedules another 100 ms
	 * task on it and all tasks share mTimerIndex, so with two tasks running the count reaches 20
	 * after about 1 s instead of 2 s; once it does, the timer is cancelled and set to null for
	 * good.
	 */
	private Timer mTimer = new Timer();
	private int mTimerIndex = 0;
	/**
	 * Runs on the UI thread through the handler. It first installs the insets listener that
	 * records cutout margins, then on API 28+ lets the layout extend into the short-edge cutout
	 * and adds full-screen and hide-navigation flags to the decor view.
	 */
	public void openFullScreenMode()
	{
		getScreenMargin();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);

			int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
			Log.d(TAG, "openFullScreenMode: systemUiVisibility" + systemUiVisibility);

			// Visibility is turned on only when some system UI flag was already set, which
			// normally means an earlier call applied the flags. Example: if the first call reads
			// 0, the window stays hidden and the flags are set; the next call reads a non-zero
			// value and shows the window.
			if (systemUiVisibility != 0)
			{
				setVisible(true);
			}

			// ORing keeps any flags already present, so repeated calls never drop a flag set
			// elsewhere.
			int uiOptions = systemUiVisibility
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 隐藏虚拟导航栏
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Static and shared by every instance; each stays 0 until the insets listener sees a cutout
	 * with at least one bounding rect, so devices without a cutout always report zeros.
	 */
	static int screenTopMargin = 0;
	static int screenBottomMargin = 0;
	static int screenLeftMargin = 0;
	static int screenRightMargin = 0;
	//监听刘海屏安全区域，记录四边边距
	public void getScreenMargin()
	{
		// Only attaches a listener; the margins are filled when the system next applies insets,
		// not when this method returns. Each call replaces the decor view's previous insets
		// listener, so repeated calls keep a single listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					Log.e("notch","onApplyWindowInsets");
					// A null insets object is returned unchanged with no margin update.
					if(insets==null){
						return insets;
					}
					DisplayCutout cutout = insets.getDisplayCutout();
					if (cutout == null) {
						Log.e("notch","cutout==null, is not notch screen");
					} else {
						List<Rect> rects = cutout.getBoundingRects();
						// An empty rect list is treated as no cutout, and the stored margins keep
						// their earlier values.
						if (rects.size() == 0) {
							Log.e("notch","rects==null || rects.size()==0, is not notch screen");
						} else {
							Log.e("notch","rect size:"+rects.size());

							for(Rect rect: rects){
								Log.e("notch","cutout.getSafeInsetTop():"+cutout.getSafeInsetTop()+
										", cutout.getSafeInsetBottom():"+cutout.getSafeInsetBottom()+
										", cutout.getSafeInsetLeft():"+cutout.getSafeInsetLeft()+
										", cutout.getSafeInsetRight():"+cutout.getSafeInsetRight()+
										", cutout.rects:"+rect);
							}

							// The stored values are the cutout's per-edge inset distances, not
							// sizes taken from the bounding rects; the insets themselves are
							// passed on unchanged.
							screenTopMargin = cutout.getSafeInsetTop();
							screenBottomMargin = cutout.getSafeInsetBottom();
							screenLeftMargin = cutout.getSafeInsetLeft();
							screenRightMargin = cutout.getSafeInsetRight();
						}
					}
					return insets;
				}
			});
		}
	}

	/**
	 * Does not compute margins itself: it packs the reply triple into a Bundle and posts a
	 * MARGIN_SIZE message so the work runs on the handler's thread. The Bundle keys must match the
	 * ones read back in handleMessage.
	 */
	public void getMarginSize(String LuaName,String MethodName,String CbKey) {
		Log.d(TAG, "getMarginSize() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		try {
			Message msg = new Message();
			msg.what = MARGIN_SIZE;  //交给handler异步回调边距
			Bundle bundle = new Bundle();
			bundle.putString("LuaName",LuaName);
			bundle.putString("MethodName",MethodName);
			bundle.putString("CbKey",CbKey);
			msg.obj = bundle;
			handler.sendMessage(msg);
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}


	/**
	 * Hook that returns its input unchanged; a subclass can override it to alter the "unity" extra
	 * before the player is created.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	// When Unity player unloaded move task to background
	@Override public void onUnityPlayerUnloaded() {

		moveTaskToBack(true);
	}

	// Callback before Unity player process is killed
	@Override public void onUnityPlayerQuitted() {
		Log.d(TAG, "onUnityPlayerQuitted() called");
		// Ends this process outright once the player reports it has quit, so no further Activity
		// callbacks follow.
		android.os.Process.killProcess(android.os.Process.myPid());
	}



	@Override protected void onNewIntent(Intent intent)
	{
		// To support deep linking, we need to make sure that the client can get access to
		// the last sent intent. The clients access this through a JNI api that allows them
		// to get the intent set on launch. To update that after launch we have to manually
		// replace the intent with the one caught here.
		setIntent(intent);
		// The new intent goes to the player and then to the SDK, after setIntent, so both see the
		// same current intent.
		mUnityPlayer.newIntent(intent);
		ZSOpenCore.getInstance().onNewIntent(this, intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The SDK sees every activity result first; the mobile-data reply is added only for
		// request code 1001.
		ZSOpenCore.getInstance().onActivityResult(this,requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
		//从移动网络设置界面返回
		if (requestCode == RESULT_CODE_ACTION_NETWORK_OPERATOR_SETTINGS) {
			Log.d(TAG, "onActivityResult: " + (isDataAvailable() ? "当前移动网络可用" : "当前移动网络不可用"));
			// Replies to the triple stored by setDataNetworkState, or with empty strings if none
			// was stored; isDataAvailable is evaluated again here, separately from the log line,
			// using the "0" enabled / "1" disabled encoding.
			CallCSharpFunc(mDataLuaName, mDatamethodName, mDataCBKey, 0, isDataAvailable()? "0" : "1");
		}
	}


	/**
	 * The SDK is told of every destroy, but only the global instance quits the player, so
	 * finishing a duplicate instance leaves the running game untouched.
	 */
	@Override protected void onDestroy ()
	{
		ZSOpenCore.getInstance().onDestroy(this);
	
		if (mAppActivity.equals(this))
		{
			mUnityPlayer.quit();
		}
		
		super.onDestroy();
	}
	/**
	 * super first, then the player, then the SDK; onResume uses the same order.
	 */
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();

		ZSOpenCore.getInstance().onPause(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();

		ZSOpenCore.getInstance().onResume(this);
	}

	@Override protected void onStart()
	{
		super.onStart();
		ZSOpenCore.getInstance().onStart(this);
	}

	@Override protected void onRestart()
	{
		super.onRestart();
		ZSOpenCore.getInstance().onRestart(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
ZSOpenCore.getInstance().onStop(this);
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the running-critical trim level is passed on as a low-memory signal; other levels
		// reach only the superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) // 15
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on the main thread where window changes must happen; timer tasks post here
	 * rather than touching the window themselves.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what 1 answers a getMarginSize request with the current margins; what 2 only
			// reapplies full-screen mode.
			if (msg.what == MARGIN_SIZE) {
				Bundle tempBundle = (Bundle) msg.obj;
				String luaName = tempBundle.getString("LuaName");
				String methodName = tempBundle.getString("MethodName");
				String cbKey = tempBundle.getString("CbKey");
				//组合回调信息
				String jsonData = "";
				try {
					//尚未取得边距时先进入全屏模式
					if(screenTopMargin == 0 && screenLeftMargin == 0)
						openFullScreenMode();

					// The margins are read at once, while the insets listener fills them only
					// later, so a first request on a cutout device can still report zeros. The
					// full-screen call above runs only when top and left are both 0, so a cutout
					// reported only at the bottom or right reapplies the flags on every request.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("screenTopMargin", screenTopMargin);
					jsonObject.put("screenBottomMargin", screenBottomMargin);
					jsonObject.put("screenLeftMargin", screenLeftMargin);
					jsonObject.put("screenRightMargin", screenRightMargin);
					jsonData = jsonObject.toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				//回调数据Unity
				Log.d(TAG, "getMarginSize: jsonData" + jsonData);
				// Sent even when building the JSON failed, in which case Result is "" with Code 0.
				CallCSharpFunc(luaName, methodName, cbKey, 0, jsonData);
			}
			else if(msg.what == OPEN_FULL_SCREEN)
			{
				openFullScreenMode();
			}
		}
	};

	/**
	 * Each focus gain or loss on API 28+ creates a fresh repeating task; scheduling stops for good
	 * once the timer has been cancelled and nulled after the twentieth tick.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
		{
			//每100ms请求一次全屏，执行20次后停止并显示窗口
			TimerTask task =new TimerTask() {
				@Override
				public void run() {

					try {
						// The task runs on the timer's background thread, so it posts a message
						// and lets the handler change the window on the main thread.
						handler.sendEmptyMessage(OPEN_FULL_SCREEN);
						mTimerIndex++;
						Log.d(TAG, "run: mTimerIndex: " + mTimerIndex);
						// Checked after every tick of every task; because the count is shared,
						// several live tasks reach 20 sooner.
						if(mTimerIndex >= 20)
						{
							// After cancel the field is null, so later focus changes skip
							// scheduling. A cancelled Timer cannot take new tasks, which is why
							// the schedule call below checks for null. The cancel runs on the UI
							// thread, as that check and the window call do.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mTimer != null) {
										mTimer.cancel();
										mTimer = null;
										setVisible(true);
									}
								}
							});
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};
			if (mTimer!=null)
			{
				mTimer.schedule(task,0,100);
			}
		}
	}

	/**
	 * Only ACTION_MULTIPLE events go straight to the player; all others take the normal dispatch
	 * path, which reaches the onKeyDown and onKeyUp overrides below and so also ends in the
	 * player.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Key up and down, touch and generic motion events are all handed to the player, whose return
	 * value decides whether Android treats the event as consumed.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Asks the SDK for its permission set and answers only results carrying request code 10891;
	 * results with any other code are logged and dropped. Granted permissions reply with Code 0
	 * and denied ones with Code 1, each as a JSON array of names, e.g. ["a","b"] for permissions a
	 * and b.
	 */
	public void requestPermission(final String LuaName,final String  MethodName, final String CbKey)
	{
		Log.d(TAG, "requestPermission() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().requestPermission(new IZSPermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCode, String... permissions) {
				Log.d(TAG, "onPermissionsGranted() called with: var1 = [" + requestCode + "], var2 = [" + permissions + "]");
				if (requestCode == 10891) {
					// This JsonArray is Gson's, while the rest of the class builds JSON with
					// org.json; its toString gives the plain array text.
					JsonArray jsonarray = new JsonArray();
					for (int i = 0; i < permissions.length; i++)
						jsonarray.add(permissions[i]);
					Log.d(TAG, "requestPermission() called onPermissionsGranted with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], info = [" + jsonarray.toString() + "]");
					CallCSharpFunc(LuaName, MethodName, CbKey, 0, jsonarray.toString());
				}
			}

			@Override
			public void onPermissionsDenied(int requestCode, String... permissions) {
				Log.d(TAG, "onPermissionsDenied() called with: var1 = [" + requestCode + "], var2 = [" + permissions + "]");
				if (requestCode == 10891) {
					JsonArray jsonarray = new JsonArray();
					for (int i = 0; i < permissions.length; i++)
						jsonarray.add(permissions[i]);
					Log.d(TAG, "requestPermission() called onPermissionsDenied with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], info = [" + jsonarray.toString() + "]");
					CallCSharpFunc(LuaName, MethodName, CbKey, 1, jsonarray.toString());
				}
			}
		});
	}

	/**
	 * The result goes to the superclass and the SDK first; afterwards, if
	 * mcheckPermissionEventName is set, that event fires with code 0 and "0" whatever was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult() called with: requestCode = [" + requestCode + "], permissions = [" + permissions + "], grantResults = [" + grantResults + "]");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZSOpenCore.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);

		if(!mcheckPermissionEventName.equals("")){
			CallPureCSharpFunc(mcheckPermissionEventName,0,"0");
		}
	}

	/**
	 * Answers at once with code 0 and "0" without checking anything; name is only logged.
	 */
	public void checkPermissions(String EventName,String name) {
		
		Log.d(TAG, "checkPermissions() called with: EventName = [" + EventName + "], name = [" + name + "]");
		
		CallPureCSharpFunc(EventName,0,"0");
	}

	/**
	 * Sends whatever comment string the SDK reports for the APK, with Code 0.
	 */
	public void getAPKComment(final String LuaName,final String MethodName, final String CbKey)
	{
		Log.d(TAG, "getAPKComment() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		String comment = ZSOpenCore.getInstance().getAPKComment();
		Log.d(TAG, "comment: " + comment );
		CallCSharpFunc(LuaName,MethodName,CbKey,0,comment);
	}

	/**
	 * Both keys are required: a missing "realName" or "ID" throws JSONException to the caller
	 * before any SDK call or reply. String.valueOf lets a numeric ID through as its text form.
	 */
	public void bindIDCard(final String LuaName,final String  MethodName, final String CbKey,String jsonStr) throws JSONException {
		
		Log.d(TAG, "bindIDCard() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		String realName = String.valueOf(jsonObject.get("realName"));
		String id = String.valueOf(jsonObject.get("ID"));
		ZSOpenCore.getInstance().bindIDCard(realName, id, new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName, MethodName, CbKey, 0, "success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName, MethodName, CbKey, i, "failed");
			}
		});
	}

	/**
	 * "1" starts anti-addiction timing and any other string, including "0" or "", ends it; no
	 * reply is sent.
	 */
	public void setAntiAddictGameStatus(final String LuaName,final String  MethodName, final String CbKey, String isStart)
	{
		Log.d(TAG, "setAntiAddictGameStatus() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], isStart = [" + isStart + "]");
		if(isStart.equals("1"))
		{
			ZSOpenCore.getInstance().setAntiAddictGameStart();
		}
		else
		{
			ZSOpenCore.getInstance().setAntiAddictGameEnd();
		}
	}
	
	/**
	 * Only stores slot 4. Time-limit notices reach scripts once the anti-addiction listener is
	 * installed, which happens in registLoginLimitNotify or a direct registAntiAddictCallback
	 * call, so calling this alone delivers nothing.
	 */
	public  void registTimeLimitNotify(final String LuaName,final String MethodName,final String  CbKey)
	{
		//through onTimeLimitNotify
		Log.d(TAG, "registFCMHandler() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		aGeneralLuaName[4] = LuaName;
		aGeneralMethodName[4] = MethodName;
		aGeneralCbKey[4] = CbKey;
		
	}

	public void registLoginLimitNotify(final String LuaName,final String MethodName,final String CbKey)
	{
		//through onLoginLimitNotify
		Log.d(TAG, "registLoginLimitNotify() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		aGeneralLuaName[5] = LuaName;
		aGeneralMethodName[5] = MethodName;
		aGeneralCbKey[5] = CbKey;
		// Installing the listener here also starts delivery to slot 4, if a time-limit triple was
		// stored.
		registAntiAddictCallback();
	}

	/**
	 * The listener reads slots 4 and 5 when a notice arrives, not when it is installed, so
	 * re-registering a triple takes effect without reinstalling; neither slot is ever cleared, so
	 * notices keep going to the last registered triple.
	 */
	public void registAntiAddictCallback() {
		ZSOpenCore.getInstance().setAntiAddictionCallBack(new IZSAntiAddictionListener() {
			@Override
			public void onTimeLimitNotify(String notifyJson) {
				//游戏时长限制通知
				Log.d(TAG, "onTimeLimitNotify() called with: var1 = [" + notifyJson + "]");
				CallCSharpFunc(aGeneralLuaName[4],aGeneralMethodName[4],aGeneralCbKey[4],0,notifyJson);
			}
			@Override
			public void onLoginLimitNotify(String notifyJson) {
				//游戏登录状态受限通知
				Log.d(TAG, "onLoginLimitNotify() called with: var1 = [" + notifyJson + "]");
				CallCSharpFunc(aGeneralLuaName[5],aGeneralMethodName[5],aGeneralCbKey[5],0,notifyJson);
			}
		});
	}

	/**
	 * Replies only when the "openinstall" plugin is present; otherwise it logs and the script
	 * callback never fires. The reply JSON has "channel" and "data" keys holding the plugin's two
	 * values.
	 */
	public void getOpenInstallData(final String LuaName,final String MethodName,final String CbKey) throws JSONException {
		Log.d(TAG, "getOpenInstallData() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		if(ZSOpenCore.getInstance().isSupportPlugin("openinstall"))
		{
			ZSOpenCore.getInstance().callFunction("openinstall", "getInstallData", new IZSAppAdapter(){

				@Override
				public void onData(final String channelCode, String bindData) {
					// If a put fails, the partly filled object is still sent.
					JSONObject jsonObject =new JSONObject();

					try {
						jsonObject.put("channel",channelCode);
						jsonObject.put("data",bindData);
					}catch (Exception ex)
					{
						ex.printStackTrace();
					}
					Log.d(TAG, "UnityPlayerActivity:jsonData()" + jsonObject.toString());
					CallCSharpFunc(LuaName,MethodName,CbKey,0,jsonObject.toString());
				}

			});
		}
		else {
			Log.d(TAG, "getOpenInstallData no ZSPluginType.OPENINSTALL");

		}
	}

	/**
	 * Same shape and reply as getOpenInstallData, but asks the plugin for wake-up data instead of
	 * install data.
	 */
	public void getOpenInstallWake(final String LuaName,final String MethodName,final String CbKey) throws JSONException {
		Log.d(TAG, "getOpenInstallWake() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		if(ZSOpenCore.getInstance().isSupportPlugin("openinstall"))
		{
			ZSOpenCore.getInstance().callFunction("openinstall", "getWakeupData", new IZSAppAdapter(){
				@Override
				public void onData(final String channelCode, String bindData) {
					JSONObject jsonObject =new JSONObject();
					try {
						jsonObject.put("channel",channelCode);
						jsonObject.put("data",bindData);
					}catch (Exception ex)
					{
						ex.printStackTrace();
					}
					System.out.println( "UnityPlayerActivity:getOpenInstallData:jsonData()" + jsonObject.toString());
					CallCSharpFunc(LuaName,MethodName,CbKey,0,jsonObject.toString());
				}
			});
		}
		else {
			Log.d(TAG, "getOpenInstallWake no ZSPluginType.OPENINSTALL");

		}
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) through reflection; the Class
	 * object is passed as receiver, which a static method ignores. Any reflection failure
	 * propagates to checkEmulator.
	 */
	private static String getSystemProperty(String propName) throws Exception {
		Class<?> systemProperties = Class.forName("android.os.SystemProperties");
		return (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{propName});
	}

	/**
	 * Reports an emulator if any of three properties match: hardware containing "goldfish", any
	 * non-empty kernel-qemu value, or a model exactly "sdk". Any exception, including one from a
	 * null property value, yields false.
	 */
	public static boolean checkEmulator() {
		try{
			String buildHardware = getSystemProperty("ro.hardware");
			boolean isGoldfish = buildHardware.contains("goldfish");

			String kernelQemu = getSystemProperty("ro.kernel.qemu");
			boolean isQemu = kernelQemu.length() > 0;

			String productName = getSystemProperty("ro.product.model");
			boolean isSdkModel = productName.equals("sdk");

			return isQemu || isGoldfish || isSdkModel;

		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * The argument is ignored; returns "1" for an emulator and "0" otherwise.
	 */
	public String getIsEmulatorEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getIsEmulatorEa()");
		return  checkEmulator() ? "1":"0";
	}


	/**
	 * Copies every top-level key of the JSON object into a map with its org.json value, so
	 * {"a":1,"b":"x"} becomes a=1 and b="x" while nested objects stay org.json types, then hands
	 * the map to the SDK. The reply triple is unused and no answer is sent.
	 */
	public void reportData(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "reportData() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		HashMap<String,Object> params =new HashMap();
		//上传key，value参数
		JSONArray jsonArray = jsonObject.names();
		if(jsonArray != null) {
			for(int i=0;i<jsonArray.length();i++) {
				String key = jsonArray.getString(i);
				if(key != null)
					params.put(key,jsonObject.opt(key));
			}
		}
		ZSOpenCore.getInstance().reportData(this,params);
	}

	//注销后的回调
	public void registLogoutNotify(String LuaName ,String MethodName,String CbKey)
	{
		Log.d(TAG, "registLogoutNotyfy() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		// Overwrites any earlier logout notify; passing an empty string in any part switches
		// delivery off, since the logout listener requires all three non-empty.
		mLogoutLuaName = LuaName;
		mLogoutmethodName = MethodName;
		mLogoutCBKey = CbKey;
	}

	//登陆后的回调
	public  void registLoginNotify(String LuaName ,String MethodName,String CbKey)
	{
		Log.d(TAG, "registLoginNotify() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		// Same overwrite and empty-string rule as registLogoutNotify, for login results.
		mLoginLuaName = LuaName; 
		mLoginmethodName = MethodName;
		mLoginCBKey = CbKey;
	}

	//退出后的回调
	public  void registExitNotify(String LuaName ,String MethodName,String CbKey)
	{
		Log.d(TAG, "registExitNotify() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		// Same overwrite and empty-string rule, for exit results.
		mExitLuaName = LuaName; 
		mExitmethodName = MethodName;
		mExitCBKey = CbKey;
	}

	//切换后的回调
	public  void registSwitchNotify(String LuaName ,String MethodName,String CbKey)
	{
		Log.d(TAG, "registSwitchNotify() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		// Same overwrite and empty-string rule, for switch results.
		mSwitchLuaName = LuaName; 
		mSwitchmethodName = MethodName;
		mSwitchCBKey = CbKey;
	}

	//按绑定方法名注册常驻回调
	public  void  registPermanentCallBack(final String LuaName ,final String MethodName,final String CbKey,String bindMethod)
	{
		Log.d(TAG, "registPermanentCallBack() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]"+"bindMethod ="+bindMethod);
		// One entry per bind name: registering the same bindMethod again replaces the earlier
		// triple. ADVERTVideo reports under the bind name "ADVERTVideo".
		mPermanentCallBackMap.put(bindMethod, new PermanentCallBack(LuaName,MethodName,CbKey));
	}

	/**
	 * Looks up the triple by bind name and replies with the given code and result; returns true if
	 * one was registered, and false after logging otherwise.
	 */
	public boolean invokePermanentCallBack(String bindMethod,int code,String result)
	{
		PermanentCallBack callBack = mPermanentCallBackMap.get(bindMethod);
		if(callBack != null)
		{
			Log.d(TAG, "invokePermanentCallBack() called with: bindMethod = [" + bindMethod + "], code = [" + code + "], data = [" + result + "]");
			CallCSharpFunc(callBack.mLuaName,callBack.mMethodName,callBack.mCBKey,code,result);
			return  true;
		}
		else{
			Log.d(TAG, String.format("%s not regist call back method code=%d,result=%s",bindMethod,code,result));
		}
		return  false;
	}

	/**
	 * reportType "1" asks the SDK with true and anything else with false; the batch ID goes back
	 * with Code 0. getReportBatchIDEa returns the same value directly and getReportBatchID_CSharp
	 * answers by event name.
	 */
	public void getReportBatchID(final String LuaName,final String  MethodName, final String CbKey, String reportType)
	{
		System.out.println("getReportBatchID: "+reportType);
		String msg = ZSOpenCore.getInstance().getProductReportBatchID(reportType.equals("1"));
		Log.d(TAG, "getReportBatchID: "+msg);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,msg);
	}

	public String getReportBatchIDEa(String reportType)
	{
		Log.d(TAG, "getReportBatchIDEa: "+reportType);
		String msg = ZSOpenCore.getInstance().getProductReportBatchID(reportType.equals("1"));
		Log.d(TAG, "getReportBatchID: "+msg);
		return msg;
	}

	public void getReportBatchID_CSharp(String EventName, String reportType)
	{
		Log.d(TAG, "getReportBatchID_CSharp() called with: EventName = [" + EventName + "]");
		String batchID = ZSOpenCore.getInstance().getProductReportBatchID(reportType.equals("1"));
		Log.d(TAG, "getReportBatchID: "+batchID);
		CallPureCSharpFunc(EventName,0,batchID);
	}

	/**
	 * batchID, nodeType, nodeState and errorMsg are required keys and throw JSONException when
	 * missing; extendField defaults to "". An empty batchID is replaced by a fresh one from the
	 * SDK, requested with false.
	 */
	public void reportProduct(final String LuaName,final String  MethodName, final String CbKey,String jsonStr) throws JSONException {
		System.out.println("UnityPlayerActivity:reportProduct()");
		JSONObject jsonObject= new JSONObject(jsonStr);
		String batchID= jsonObject.getString("batchID");    //必填
		//batchID 为空时自动获取
		if(batchID.equals("")){
			batchID= ZSOpenCore.getInstance().getProductReportBatchID(false);
		}
		int nodeType = jsonObject.getInt("nodeType");
		int nodeState = jsonObject.getInt("nodeState");
		String errorMsg= jsonObject.getString("errorMsg");
		String extendField = jsonObject.optString("extendField","");
		ZSOpenCore.getInstance().reportProduct( batchID, nodeType,  nodeState,  errorMsg, extendField,new IZSListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "reportProduct onSuccess() called with:");
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "reportProduct onFailure() called with: errCode = [" + i + "]");
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}

	/**
	 * Same fields as reportProduct, but an empty batchID is passed through as it is instead of
	 * being filled in, and the result is sent by event name.
	 */
	public  void reportProduct_CSharp(String EventName,String jsonStr) throws  JSONException{
		Log.d(TAG, "reportProduct_CSharp() called with: EventName = [" + EventName + "], jsonStr = [" + jsonStr + "]");
		JSONObject jsonObject= new JSONObject(jsonStr);
		String batchID= jsonObject.getString("batchID");    //必填
		int nodeType = jsonObject.getInt("nodeType");
		int nodeState = jsonObject.getInt("nodeState");
		String errorMsg= jsonObject.getString("errorMsg");
		String extendField = jsonObject.optString("extendField","");
		ZSOpenCore.getInstance().reportProduct( batchID, nodeType,  nodeState,  errorMsg, extendField,new IZSListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "reportProduct_CSharp onSuccess() called with:");
				CallPureCSharpFunc(EventName,0,"success");
			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "reportProduct_CSharp onFailure() called with: errCode = [" + i + "]");
				CallPureCSharpFunc(EventName,i,"failed");
			}
		});
	}

	public void refreshToken(final String LuaName,final String  MethodName,final String CbKey)
	{
		System.out.println("UnityPlayerActivity:refreshToken()");
	}

	/**
	 * On success the token info is read from the SDK after the callback and sent with Code 0;
	 * failure sends the code and "failed".
	 */
	public  void getAccessToken(final String LuaName,final String  MethodName, final String CbKey)
	{
		System.out.println("UnityPlayerActivity:getAccessToken()");
		ZSOpenCore.getInstance().getAccessToken(new IZSListener() {
			@Override
			public void onSuccess() {
				String info = ZSOpenCore.getInstance().getAccessTokenInfo();
				CallCSharpFunc(LuaName,MethodName,CbKey,0,info);

			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}

	/**
	 * A success result of exactly "-1" is swallowed with no reply, so the caller's callback never
	 * fires in that case.
	 */
	public void queryAccount(final String LuaName,final String  MethodName, final String CbKey)
	{
		Log.d(TAG, "queryAccount() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().queryAccount(new IZSOpenListenter(){
			@Override
			public void onSuccess(String s) {
				Log.d(TAG, "queryAccount onSuccess() called with: msg = [" + s + "]");
				if(s.equals("-1"))
					return;
				CallCSharpFunc(LuaName,MethodName,CbKey,0,s);
			}
			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}

	/**
	 * Answers "0" at once with no SDK call.
	 */
	public void doClearVisitor(final String LuaName,final String MethodName,final String CbKey)
	{
		System.out.println("UnityPlayerActivity:doClearVisitor()");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}

	/**
	 * All four keys are required. type and smsProvider go through String.valueOf and
	 * Integer.parseInt, so both 2 and "2" give 2, while a non-numeric value throws
	 * NumberFormatException before the SDK is called.
	 */
	public void sendSMS(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "sendSMS() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");//{"mobile":"","type":"","smsProvider":"","smsKey":""}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mobile = String.valueOf(jsonObject.get("mobile"));
		String type = String.valueOf(jsonObject.get("type")); //int
		String smsProvider = String.valueOf(jsonObject.get("smsProvider")); //int
		String smsKey = String.valueOf(jsonObject.get("smsKey"));
		ZSOpenCore.getInstance().sendSms(mobile, Integer.parseInt(type), Integer.parseInt(smsProvider), smsKey, new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}
	//手机号升级正式账号
	public void doPromoteByMobile(final String LuaName,final String  MethodName, final String CbKey,String jsonStr) throws JSONException {
		System.out.println("UnityPlayerActivity:doPromoteByMobile()");
		// mobile, smsCode, smsKey and password are all required keys; doUpdatePassword and
		// doResetPassword read the same four.
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mobile = String.valueOf(jsonObject.get("mobile"));
		String smsCode = String.valueOf(jsonObject.get("smsCode"));
		String smsKey = String.valueOf(jsonObject.get("smsKey"));
		String password = String.valueOf(jsonObject.get("password"));
		ZSOpenCore.getInstance().doPromoteByMobile(mobile,smsCode,smsKey,password,new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	};


	/**
	 * Starts the SDK's bind flow and replies "success", or the code with "failed".
	 */
	public void doPromoteByWX(final String LuaName,final String MethodName,final String CbKey) throws JSONException {
		ZSOpenCore.getInstance().doPromoteByWX(new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}
	//修改密码
	public void doUpdatePassword(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "doUpdatePassword() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mobile = String.valueOf(jsonObject.get("mobile"));
		String smsCode = String.valueOf(jsonObject.get("smsCode"));
		String smsKey = String.valueOf(jsonObject.get("smsKey"));
		String password = String.valueOf(jsonObject.get("password"));
		ZSOpenCore.getInstance().doUpdatePassword(mobile,smsCode,smsKey,password,new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}
	//重置密码
	public void doResetPassword(final String LuaName,final String  MethodName, final String CbKey,String jsonStr) throws JSONException {
		System.out.println("UnityPlayerActivity:doResetPassword()");//{"mobile":"","smsCode":"","smsKey":"","password":""}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mobile = String.valueOf(jsonObject.get("mobile"));
		String smsCode = String.valueOf(jsonObject.get("smsCode"));
		String smsKey = String.valueOf(jsonObject.get("smsKey"));
		String password = String.valueOf(jsonObject.get("password"));
		ZSOpenCore.getInstance().doResetPassword(mobile,smsCode,smsKey,password,new IZSListener() {
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}

	/**
	 * Fills logout slot 2 before asking the SDK, so the logout listener can answer this call;
	 * logout() below does the same.
	 */
	public void doLogout(final String LuaName,final String MethodName,final String CbKey)
	{
		System.out.println("doLogout()");

		//动态保存lua回调参数
		aGeneralLuaName[2] = LuaName;
		aGeneralMethodName[2] = MethodName;
		aGeneralCbKey[2] = CbKey;

		ZSOpenCore.getInstance().doLogout();
	}
	//切换账号
	public void doSwitchAccount(final String LuaName,final String MethodName,final String CbKey) {

		// The triple is ignored; the result reaches only the registSwitchNotify triple.
		System.out.println("doSwitchAccount()");
		ZSOpenCore.getInstance().doSwitchAccount();
	}

	/**
	 * Fills login slot 0, turns the JSON array of key/value/valueType entries into a Bundle and
	 * starts the SDK login; the answer arrives later through the login listener.
	 */
	public void login(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "login() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		//动态保存lua回调参数
		aGeneralLuaName[0] = LuaName;
		aGeneralMethodName[0] = MethodName;
		aGeneralCbKey[0] = CbKey;

		//添加传入参数
		Bundle bundle = new Bundle();

		//登录参数：[{"key":..,"value":..,"valueType":"number|string|boolean"}]
	JSONArray jsonArray = new JSONArray(jsonStr);
	for(int i = 0;i<jsonArray.length();i++)
	{
		JSONObject jsonObject = jsonArray.getJSONObject(i);
		// valueType picks the Bundle type, and any other or missing type skips the entry. Example:
		// {"key":"mode","value":"3","valueType":"number"} stores int 3 because optInt coerces
		// numeric strings, while a non-numeric value becomes 0.
		String type = jsonObject.optString("valueType");
		if (type.equals("number")) {
			bundle.putInt(jsonObject.optString("key"),jsonObject.optInt("value"));
		} else if (type.equals("string")) {
			bundle.putString(jsonObject.optString("key"),jsonObject.optString("value"));
		} else if (type.equals("boolean")) {
			bundle.putBoolean(jsonObject.optString("key"),jsonObject.optBoolean("value"));
		}
	}

   
    // Runs after slot 0 is filled, so even an immediate login result finds its triple.
    ZSOpenCore.getInstance().doLogin(bundle);
    // Reported right after login starts, before the login result arrives; reportData sends no
    // reply.
    reportData("","","","{\"roleid\"=111}"); //上报登陆
	}

	/**
	 * Answers "0" at once with no SDK call.
	 */
	public void thirdQueryPurchases(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "thirdQueryPurchases() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");

	}


	/**
	 * When the SDK shows its own exit dialog, slot 1 is filled and the exit listener answers
	 * later; otherwise the reply is immediate with Code 0 and "unsupported", and the persistent
	 * exit notify is not called.
	 */
	public void doExit(final String LuaName,final String MethodName,final String CbKey)
	{

		Log.d(TAG, "doExit() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		if (ZSOpenCore.getInstance().isShowExitDialog()) {
			aGeneralLuaName[1] = LuaName;
			aGeneralMethodName[1] = MethodName;
			aGeneralCbKey[1] = CbKey;
			ZSOpenCore.getInstance().doExit();
		} else {  //某些渠道不支持退出功能
			Log.d(TAG, "渠道不支持退出弹窗");
			
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, "unsupported");
		}

	}

	public void logout(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "logout() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
			aGeneralLuaName[2] = LuaName;
			aGeneralMethodName[2] = MethodName;
			aGeneralCbKey[2] = CbKey;
			
			ZSOpenCore.getInstance().doLogout();
	}

	/**
	 * The reply is sent right after the query is started, not when its results come back.
	 */
	public void doQueryPurchasesThird(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "doQueryPurchasesThird() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().doQueryPurchasesThird();
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	
	/**
	 * Fills pay slot 3 before starting payment so the pay listener can answer this call. Gson maps
	 * the JSON object's fields onto ZSPayInfo by field name; unknown keys are ignored, and
	 * malformed JSON throws an unchecked Gson exception with no reply.
	 */
	public void doPay(final String LuaName,final String MethodName,final String CbKey,String jsonStr) {
		Log.d(TAG, "doPay() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		//动态保存lua回调参数
		aGeneralLuaName[3] = LuaName;
		aGeneralMethodName[3] = MethodName;
		aGeneralCbKey[3] = CbKey;
        //jsonStr 解析为 ZSPayInfo
		Gson gson =new Gson();
		ZSPayInfo info = gson.fromJson(jsonStr, ZSPayInfo.class);
		ZSOpenCore.getInstance().doPay(info);
	}

	/**
	 * Same SDK query as queryAccount but without the "-1" filter, so every success is passed on.
	 */
	public void getAccountInfo(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "getAccountInfo() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		ZSOpenCore.getInstance().queryAccount(new IZSOpenListenter() {
			@Override
			public void onSuccess(String s) {
				Log.d (TAG, "getAccountInfo onSuccess() called with: msg = [" + s + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, 0, s);
			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "getAccountInfo onFailed() called with: code = [" + i + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, i, "failed");
			}
		});
		
	}

	public void setDebugMode(final String LuaName,final String MethodName,final String CbKey,String mode)
	{
		Log.d (TAG, "UnityPlayerActivity:setDebugMode()" + mode);
		// "1" turns debug mode on and anything else turns it off; the reply is always Code 0 with
		// "0".
		if(mode.equals("1"))
		{
			Log.d (TAG, "ZSOpenCore.getInstance().setDebugMode(true)");
			ZSOpenCore.getInstance().setDebugMode(true);
		}
		else
		{
			ZSOpenCore.getInstance().setDebugMode(false);
		}
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, "0");
	}

	/**
	 * Three forms return the SDK's package code: this one by triple, getChannelNoEa directly and
	 * getChannelNo_CSharp by event name.
	 */
	public void getChannelNo(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getChannelNo()");
		String msg = ZSOpenCore.getInstance().getPackageCode();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String getChannelNoEa(final String empty)
	{
		Log.d (TAG, "UnityPlayerActivity:getChannelNoEa()");
		String msg = ZSOpenCore.getInstance().getPackageCode();
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	public void getChannelNo_CSharp(String EventName) {
		String msg = ZSOpenCore.getInstance().getPackageCode();
		Log.d(TAG, "getChannelNo_CSharp() called with: EventName = [" + EventName + "], msg= [" + msg + "]");
		
		CallPureCSharpFunc(EventName, 0, msg);
	}
	
	public void getChannelName (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getChannelName()");
		String msg = ZSOpenCore.getInstance().getChannelName();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String  getChannelNameEa(final String empty)
	{
		String msg = ZSOpenCore.getInstance().getChannelName();
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	/**
	 * The channel type is an int from the SDK, sent as its decimal string, e.g. 3 becomes "3";
	 * getChannelTypeEa returns the same string.
	 */
	public void getChannelType(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getChannelType()");
		int type = ZSOpenCore.getInstance().getChannelType();
		Log.d (TAG, " msg == " + Integer.toString(type));
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, Integer.toString(type));
	}
	public String  getChannelTypeEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity.getChannelTypeEa()");
		String msg =Integer.toString(ZSOpenCore.getInstance().getChannelType());
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	//获取支付方式
	public void  getPayWay(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "getPayWay() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().getPayWay(new IZSOpenListenter() {
			@Override
			public void onSuccess(String s) {
				Log.d(TAG, "onSuccess() called with: msg = [" + s + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, 0, s);
			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "onFailed() called with: code = [" + i + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, i, "failed");}
		});
	}

	/**
	 * jsonStr is only logged; the SDK call and replies are the same as getPayWay.
	 */
	public void getPayWayEx(final String LuaName,final String MethodName,final String CbKey,String jsonStr)
	{
		Log.d(TAG, "getPayWay() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], amount = [" + jsonStr + "]");

		ZSOpenCore.getInstance().getPayWay(new IZSOpenListenter() {
			@Override
			public void onSuccess(String msg) {
				Log.d(TAG, "onSuccess() called with: msg = [" + msg + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);

			}


			@Override
			public void onFailed(int i) {
				Log.d(TAG, "onFailed() called with: code = [" + i + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, i, "failed");}
		});
	}
	public void getGoodsList(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "getGoodsList() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		// pageSize, pageIndex and currencyId are required and sent as strings, so 20 and "20" both
		// become "20".
		JSONObject jsonObject = new JSONObject(jsonStr);
		String pageSize = String.valueOf(jsonObject.get("pageSize"));
		String pageIndex = String.valueOf(jsonObject.get("pageIndex"));
		String currencyId = String.valueOf(jsonObject.get("currencyId"));
		ZSOpenCore.getInstance().getGoodsList(pageSize, pageIndex, currencyId,  new IZSOpenListenter() {
			@Override
			public void onSuccess(String s) {
				//商品列表
				Log.d(TAG, "onSuccess() called with: s = [" + s + "]");
				CallCSharpFunc(LuaName,MethodName,CbKey,0,s);
			}

			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");}
		});
	}

	public void getAccountInfos (final String LuaName,final String MethodName,final String CbKey)
	{
		System.out.println( "UnityPlayerActivity:getAccountInfos()");
		// Gson writes the list as a JSON array of strings, e.g. ["a","b"]; a null list becomes the
		// text "null".
		List<String> strings =ZSOpenCore.getInstance().getAccountInfos();
		Gson gson =new Gson();
		String listStr = gson.toJson(strings);
		Log.d (TAG, " msg == " + listStr);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, listStr);
	}

	public String getAccountInfosEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getAccountInfosEa()");
		List<String> strings = ZSOpenCore.getInstance().getAccountInfos();
		Gson gson =new Gson();
		String listStr = gson.toJson(strings);
		Log.d(TAG, " msg == " + listStr);
		return listStr;
	}

	/**
	 * Device and network getters come in pairs: the triple form replies with Code 0 and the SDK
	 * value, and the Ea form returns the same value and ignores its argument.
	 */
	public void getWifiName (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getWifiName()");
		String msg = ZSOpenCore.getInstance().getWifiName();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String getWifiNameEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getWifiNameEa()");
		String msg = ZSOpenCore.getInstance().getWifiName();;
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	public void getNetworkType (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getNetworkType()");
		// The SDK's network type is turned into text with String.valueOf before sending.
		String msg = String.valueOf(ZSOpenCore.getInstance().getNetworkType());
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String getNetworkTypeEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getNetworkTypeEa()");
		String msg = String.valueOf(ZSOpenCore.getInstance().getNetworkType());
		Log.d (TAG, " msg == " + msg);
		return msg;
	}
	
	//设备唯一标识
	public void getDeviceIdentifier (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "getDeviceIdentifier() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		String msg = ZSOpenCore.getInstance().getDeviceIdentifier();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String  getDeviceIdentifierEa(final String empty) {
		Log.d (TAG, "getDeviceIdentifierEa() called with: ");
		String msg = ZSOpenCore.getInstance().getDeviceIdentifier();;
		Log.d (TAG, " msg == " + msg);
		return msg;
	}
	
	public void getDeviceIMEI (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getDeviceIMEI()");
		String msg = ZSOpenCore.getInstance().getDeviceIMEI();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}

	public String getDeviceIMEIEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getDeviceIMEIEa()");
		String msg = ZSOpenCore.getInstance().getDeviceIMEI();
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	public void getDeviceModel (final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d (TAG, "UnityPlayerActivity:getDeviceModel()");
		// Taken from Build.MODEL directly, not through the SDK.
		String msg = Build.MODEL;
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}
	public String  getDeviceModelEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getDeviceModelEa()");
		String msg = Build.MODEL;
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	
	public void getOpenIP(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "getOpenIP() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		String ip = ZSOpenCore.getInstance().getIp();
		Log.d(TAG, "getOpenIP: " + ip);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, ip);
	}

	public String getOpenIPEa(final String empty)
	{
		Log.d(TAG, "getOpenIPEa() called with:");
		String ip = ZSOpenCore.getInstance().getIp();
		Log.d(TAG, "getOpenIPEa: " + ip);
		return ip;
	}

	/**
	 * Sends this package's versionCode as a decimal string; if the package info cannot be found it
	 * sends "0" with Code 0 anyway. The appVersionCode variants below repeat this and differ only
	 * in how they answer.
	 */
	public void appVersionCodeLua(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "UnityPlayerActivity:appVersionCodeLua()" + LuaName + MethodName);
		String versionName ="0";
		PackageManager pm = getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		CallCSharpFunc(LuaName,MethodName,CbKey,0,versionName);
	}

	public String appVersionCodeEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:appVersionCodeEa(final String empty)");
		String versionName ="0";
		PackageManager pm = getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * No-argument overload returning the same value as appVersionCodeEa(String).
	 */
	public String appVersionCodeEa()
	{
		Log.d(TAG, "UnityPlayerActivity:appVersionCodeEa()");
		String versionName ="0";
		PackageManager pm = getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public void appVersionCode(String EventName) {
		Log.d(TAG, "UnityPlayerActivity:appVersionCode()" + EventName);

		String versionName ="0";
		PackageManager pm = getPackageManager();
		try {
			versionName = String.valueOf(pm.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CallPureCSharpFunc(EventName,0,versionName);
	}

	/**
	 * Returns "" when the package info cannot be read.
	 */
	public String getPackageNameCbEa(final String empty) {// 获取应用的包名
		String PackageName = "";
		PackageManager pm = getPackageManager();
		try {
			PackageName = pm.getPackageInfo(getPackageName(), 0).packageName;
			Log.d(TAG, "this.getPackageName:"+this.getPackageName());
			Log.d(TAG, "PackageName:"+PackageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "获取apk包名失败:");
		}
		return PackageName;
	}

	public void getPackageNameCb(final String LuaName,final String MethodName,final String CbKey) {// 获取应用的包名
		String PackageName = "";
		PackageManager pm = getPackageManager();
		try {
			PackageName = pm.getPackageInfo(getPackageName(), 0).packageName;
			Log.d(TAG, "this.getPackageName:"+this.getPackageName());
			Log.d(TAG, "PackageName:"+PackageName);
			CallCSharpFunc(LuaName,MethodName,CbKey,0,PackageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "获取apk包名失败:");
			// Failure answers Code -1 with an empty name.
			CallCSharpFunc(LuaName,MethodName,CbKey,-1,PackageName);
		}
	}


	/**
	 * Only paths ending in ".apk", compared case-insensitively, are read; any other path gets no
	 * reply at all. If the archive cannot be parsed, getPackageArchiveInfo gives null, the field
	 * access throws, and the catch answers Code -1 with "0".
	 */
	public void getApkVersion(final String LuaName,final String MethodName,final String CbKey,String apkPath) {
		Log.d(TAG, "getApkVersion()" + apkPath);
		int versionCode = 0;
		if(apkPath.toLowerCase().endsWith(".apk"))
		{
			try {
				PackageManager pm = mAppActivity.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_ACTIVITIES);
				versionCode = info.versionCode;
				Log.d(TAG, "获取apk版本:"+apkPath+versionCode);
				CallCSharpFunc(LuaName,MethodName,CbKey,0,String.valueOf(versionCode));
			}catch (Exception ex)
			{
				Log.d(TAG, "获取apk信息失败:"+apkPath);
				CallCSharpFunc(LuaName,MethodName,CbKey,-1,String.valueOf(versionCode));
			}
		}
	}

	// 安装Apk

	public void installApk(final String LuaName,final String MethodName,final String CbKey,String apkName) {
		// On API 23+ it requests permissions with code 112 but does not wait for the answer; the
		// install intent starts right away, and the "0" reply means only that the intent was
		// started, not that anything was installed.
		Log.d(TAG, "installApk()" + apkName);

		try {
			if (Build.VERSION.SDK_INT >= 23) {
				Log.e("TAG", "向用户申请该组权限"+"installApk");
				String[] permissions={"android.permission.READ_EXTERNAL_STORAGE","android.permission.INSTALL_PACKAGES"};
				requestPermissions(permissions,112);
			}
			Log.d(TAG, "installApk apkName:" +apkName );

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// FBFileProvider puts the APK file and its MIME type on the intent; any exception from
			// it or from startActivity is answered with Code -1 and the exception message.
			FBFileProvider.setIntentDataAndType(this, intent, "application/vnd.android.package-archive",
					new File(apkName), true);
			startActivity(intent);
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
		}catch (Exception ex)
		{
			ex.printStackTrace();
			CallCSharpFunc(LuaName,MethodName,CbKey,-1,ex.getMessage());
		}

	}


	/**
	 * Scans the installed package list for an exact name and answers "1" or "0", both with Code 0.
	 * On Android 11 and later this list holds only packages visible to this app.
	 */
	public void isAvailablePackage(final String LuaName,final String MethodName,final String  CbKey, String apkPackageName)
	{
		PackageManager pm = mAppActivity.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(int i = 0; i < packages.size(); ++i) {
			PackageInfo packageInfo = packages.get(i);
			if(packageInfo.packageName.equals(apkPackageName)) {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"1");
				return;
			}
		}
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}

	//广点通数据上报
	public void reportGdt(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		// Passes "key" to the "gdtaction" plugin as the action; no reply is sent.
		Log.d(TAG, "reportGdt() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		String key = jsonObject.getString("key");
		ZSOpenCore.getInstance().callFunction("gdtaction", "logAction", key);  //actionType
	}

	/**
	 * Logs the start action only when the "gdtaction" plugin is present; takes no arguments and
	 * sends no reply.
	 */
	public void reportGdt_Start()
	{
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdt_Start() failed called with: gdtaction no support plugin");
			return;
		}
		
		ZSOpenCore.getInstance().callFunction("gdtaction", "logAction", "START_APP");
	}
	
	public void reportGdt_Regist(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdt_Regist() failed called with: gdtaction no support plugin");
			return;
		}
		
		JSONObject jsonObject = new JSONObject(jsonStr);
		String method = jsonObject.getString("method");
		// "success" must be an int: 1 means true and any other number false, and a missing key
		// throws JSONException.
		boolean registerFlag = jsonObject.getInt("success") == 1 ? true : false;
		ZSOpenCore.getInstance().callFunction("gdtaction","onRegister",method,registerFlag);
	}

	public void reportGdt_Purchase(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		Log.d(TAG, "reportGdt_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdt_Purchase() failed called with: gdtaction no support plugin");
			return;
		}
		
		// type, name, id, number, channel, currency, value and success are all required; value is
		// passed as given, with no unit conversion.
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		String type = jsonObject.getString("type");
		String name = jsonObject.getString("name");
		String id = jsonObject.getString("id");
		int number = jsonObject.getInt("number");
		String channel = jsonObject.getString("channel");
		String currency= jsonObject.getString("currency");
		int value = jsonObject.getInt("value");
		boolean orderFlag = jsonObject.getInt("success") == 1 ? true : false;
		ZSOpenCore.getInstance().callFunction("gdtaction","onPurchase",type,name,id,number,channel,currency,value,orderFlag);

	}
	
	public void reportGdtActionParam(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportGdtActionParam() called with:jsonStr = [" + jsonStr + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdtActionParam() failed called with: gdtaction no support plugin");
			return;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String actionType = jsonObject.getString("actionType");
		JSONObject actionParam = jsonObject.getJSONObject("actionParam");
		// actionType and the nested actionParam object are forwarded as they are; both keys are
		// required.
		ZSOpenCore.getInstance().callFunction("gdtaction", "logActionParam", actionType,actionParam);
	}

	public void reportGdtAction(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportGdtAction() called with:jsonStr = [" + jsonStr + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdtAction() failed called with: gdtaction no support plugin");
			return;
		}
		// The raw jsonStr is passed as the action without parsing.
		ZSOpenCore.getInstance().callFunction("gdtaction", "logAction", jsonStr);
	}
	
	public void reportGdtUpdateLevel(String LuaName,String MethodName,String CbKey,int level) throws JSONException
	{
		Log.d(TAG, "reportGdtUpdateLevel() called with:int = [" + level + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdtUpdateLevel() failed called with: gdtaction no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("gdtaction", "onUpdateLevel", level);
	}
	
	public void reportGdtSetUserUniqueId(String LuaName,String MethodName,String CbKey,String userUniqueId) throws JSONException
	{

		Log.d(TAG, "reportGdtSetUserUniqueId() called with:int = [" + userUniqueId + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("gdtaction"))
		{
			Log.d(TAG, "reportGdtSetUserUniqueId() failed called with: gdtaction no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("gdtaction", "setUserUniqueId", userUniqueId);
	}
	
	/**
	 * The KS methods call the "turboagent" plugin only when it is present; without it they return
	 * with no reply, so the caller's callback never fires.
	 */
	public void reportKS_Start()
	{
		if(!ZSOpenCore.getInstance().isSupportPlugin("turboagent"))
		{
			Log.d(TAG, "reportKS_Start() failed called with: turboagent no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("turboagent", "onAppActive");
		
		
	}
	public void reportKS_Regist(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "reportKS_Regist() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("turboagent"))
		{
			Log.d(TAG, "reportKS_Regist() failed called with: turboagent no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("turboagent", "onRegister");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
		
	}
	
	public void reportKS_Purchase(final String LuaName,final String MethodName,final String CbKey,String purchaseAmount)
	{
		Log.d(TAG, "reportKS_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], purchaseAmount = [" + purchaseAmount + "]");
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("turboagent"))
		{
			Log.d(TAG, "reportKS_Purchase() failed called with: turboagent no support plugin");
			return;
		}
		
		try {
			// The amount is parsed as a double, e.g. "6.00" becomes 6.0; a parse failure is logged
			// and the "0" reply is still sent.
			ZSOpenCore.getInstance().callFunction("turboagent", "onPay", Double.parseDouble(purchaseAmount));
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	public void reportKS_NextDay(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "reportKS_NextDay() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("turboagent"))
		{
			Log.d(TAG, "reportKS_NextDay() failed called with: turboagent no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("turboagent", "onNextDayStay");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
		
	}
	public void reportKS_WeekStay(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "reportKS_WeekStay() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("turboagent"))
		{
			Log.d(TAG, "reportKS_WeekStay() failed called with: turboagent no support plugin");
			
			return;
		}
		ZSOpenCore.getInstance().callFunction("turboagent", "onWeekStay");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	/**
	 * Answers "0" after reporting; without the "rangersapplog" plugin nothing is sent.
	 */
	public void reportRG_Register(String LuaName,String MethodName,String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "reportRG_Register: " + jsonStr);
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("rangersapplog"))
		{
			Log.d(TAG, "reportRG_Register() failed called with: rangersapplog no support plugin");
			return;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String method = jsonObject.getString("method");
		boolean registerFlag = jsonObject.getInt("success") == 1 ? true : false;
		ZSOpenCore.getInstance().callFunction("rangersapplog", "onEventRegister", method, registerFlag);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	
	/**
	 * Unlike the other reporters, parse errors here are caught and answered with Code -1.
	 */
	public void reportRG_Purchase(final String LuaName,final String MethodName,final String CbKey,String jsonData)
	{
		Log.d(TAG, "reportRG_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonData = [" + jsonData + "]");
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("rangersapplog"))
		{
			Log.d(TAG, "reportRG_Purchase() failed called with: rangersapplog no support plugin");
			return;
		}
		try {
		JSONObject jsonObject = new JSONObject(jsonData);
		
			String type = jsonObject.getString("type");
			String name = jsonObject.getString("name");
			String id = jsonObject.getString("id");
			int number = jsonObject.getInt("number");
			String channel = jsonObject.getString("channel");
			String currency = jsonObject.getString("currency");
			int value = jsonObject.getInt("value");
			boolean orderFlag = jsonObject.getInt("success") == 1 ? true : false;
			// value is multiplied by 100 before sending, e.g. 6 becomes 600, and orderFlag comes
			// before the value in this call's argument order.
			ZSOpenCore.getInstance().callFunction("rangersapplog", "onEventPurchase", type, name, id, number, channel, currency, orderFlag, value * 100);
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
		}catch (Exception ex)
		{
			ex.printStackTrace();
			CallCSharpFunc(LuaName,MethodName,CbKey,-1,"上报失败");
		}
	}
	public void reportRG(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportRG() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("rangersapplog"))
		{
			Log.d(TAG, "reportRG() failed called with: rangersapplog no support plugin");
			return;
		}
		
		JSONObject jsonObject = new JSONObject(jsonStr);
		String key = jsonObject.getString("key");
		JSONObject map = new JSONObject();
		// Every event carries the same one-entry map {"value":"true"}.
		map.put("value", "true");
		ZSOpenCore.getInstance().callFunction("rangersapplog", "onEventV3", key, map);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
		
	}
	public void reportRG_SetUniqueId(final String LuaName,final String MethodName,final String CbKey,String accountId)
	{
		Log.d(TAG, "reportRG_SetUniqueId() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], accountId = [" + accountId + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("rangersapplog"))
		{
			Log.d(TAG, "reportRG_SetUniqueId() failed called with: rangersapplog no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("rangersapplog", "setUserUniqueID", accountId);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	/**
	 * Same required fields and argument order as reportGdt_Purchase, sent to the "baiduaction"
	 * plugin.
	 */
	public void reportBaiDu_Purchase(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "reportGdt_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");

		if(!ZSOpenCore.getInstance().isSupportPlugin("baiduaction"))
		{
			Log.d(TAG, "reportBaiDu_Purchase() failed called with: baiduaction no support plugin");
			return;
		}

		JSONObject jsonObject = new JSONObject(jsonStr);

		String type = jsonObject.getString("type");
		String name = jsonObject.getString("name");
		String id = jsonObject.getString("id");
		int number = jsonObject.getInt("number");
		String channel = jsonObject.getString("channel");
		String currency= jsonObject.getString("currency");
		int value = jsonObject.getInt("value");
		boolean orderFlag = jsonObject.getInt("success") == 1 ? true : false;
		ZSOpenCore.getInstance().callFunction("baiduaction","onPurchase",type,name,id,number,channel,currency,value,orderFlag);

	}

	public void reportBaiDuActionParam(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportBaiDuActionParam() called with:jsonStr = [" + jsonStr + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("baiduaction"))
		{
			Log.d(TAG, "reportBaiDuActionParam() failed called with: baiduaction no support plugin");
			return;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String actionType = jsonObject.getString("actionType");
		JSONObject actionParam = jsonObject.getJSONObject("actionParam");
		ZSOpenCore.getInstance().callFunction("baiduaction", "logActionParam", actionType,actionParam);
	}

	public void reportBaiDuAction(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportBaiDuAction() called with:jsonStr = [" + jsonStr + "]");
		if(!ZSOpenCore.getInstance().isSupportPlugin("baiduaction"))
		{
			Log.d(TAG, "reportBaiDuAction() failed called with: baiduaction no support plugin");
			return;
		}
		ZSOpenCore.getInstance().callFunction("baiduaction", "logAction", jsonStr);
	}
	//gism接口处理
	public void reportGism_LaunchApp(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "reportGism_LaunchApp() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().callFunction("gism", "onLaunchApp");
	}
	/**
	 * Answers with its own name as Result after telling the plugin; reportGism_LaunchApp above
	 * sends no reply.
	 */
	public void reportGism_ExitApp(final String LuaName,final String MethodName,final String CbKey)
	{
		Log.d(TAG, "reportGism_ExitApp() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().callFunction("gism", "onExitApp");
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"reportGism_ExitApp");
	}
	public void reportGism_Regist(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportGism_Regist() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		// The whole parsed object is sent with the "REGISTER" event, with no key checks.
		ZSOpenCore.getInstance().callFunction("gism", "onEvent","REGISTER",jsonObject);
	}
	//有eventType和object时带参数调用method，否则只调用method
	public void reportGism_Action(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportGism_Action() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		
		JSONObject jsonObject = new JSONObject(jsonStr);
		String eventType = jsonObject.optString("eventType","");
		String method = jsonObject.optString("method", "");
		JSONObject obj = jsonObject.optJSONObject("object");
		
		// Example: {"method":"m"} calls m with no arguments, while
		// {"method":"m","eventType":"E","object":{...}} calls m with "E" and the object. A missing
		// method key passes "".
		if( eventType.equals("") || obj == null)
		{
			ZSOpenCore.getInstance().callFunction("gism", method);
		}
		else
		{
			ZSOpenCore.getInstance().callFunction("gism", method, eventType, obj);
		}
	}
	
	public void reportGism_Purchase(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "reportGism_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		String type = jsonObject.getString("type");
		String name = jsonObject.getString("name");
		String channel = jsonObject.getString("channel");
		String currency= jsonObject.getString("currency");
		int value = jsonObject.getInt("value");
		boolean orderFlag = jsonObject.getInt("success") == 1 ? true : false;
		
		JSONObject paramsMap = new JSONObject();
		paramsMap.put("isPaySuccess",orderFlag);;// 交易是否成功
		// Integer division: 600 becomes 6 and 650 also becomes 6, since the remainder is dropped.
		paramsMap.put("payAmount",value/100);;// 收益(元)
		paramsMap.put("contentType",type);; // 充值类型
		paramsMap.put("contentName",name);;// 充值项
		paramsMap.put("payChannelName",channel);;// 支付渠道
		paramsMap.put("moneyType",currency);;// 币种类型
		ZSOpenCore.getInstance().callFunction("gism", "onEvent","PAY",paramsMap);
		
	}
	//iqiyi
	public void reportIQIYI_Regist (final String LuaName,final String MethodName,final String CbKey) throws JSONException
	{
		Log.d(TAG, "reportIQIYI_Regist() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");

		// Logs a fixed registration action through the "qilinktrans" plugin; no reply is sent.
		ZSOpenCore.getInstance().callFunction("qilinktrans", "logAction", "register");
	}
	public void reportIQIYI_Purchase (final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {

		Log.d(TAG, "reportIQIYI_Purchase() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");


		JSONObject jsonObject = new JSONObject(jsonStr);

		String type = jsonObject.getString("type");
		String name = jsonObject.getString("name");
		String id = jsonObject.getString("id");
		int number = jsonObject.getInt("number");
		String channel = jsonObject.getString("channel");
		String currency= jsonObject.getString("currency");
		int value = jsonObject.getInt("value");
		boolean orderFlag = jsonObject.getInt("success") == 1 ? true : false;
		// Same field list and argument order as reportGdt_Purchase, sent to "qilinktrans".
		ZSOpenCore.getInstance().callFunction("qilinktrans","onPurchase",type,name,id,number,channel,currency,value,orderFlag);
	}
	public void reportIQIYI_Action (final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(jsonStr);
		String actionType = jsonObject.getString("actionType");
		JSONObject actionParam = jsonObject.getJSONObject("actionParam");
		ZSOpenCore.getInstance().callFunction("qilinktrans", "logActionParam", actionType,actionParam);
	}
	public void getAdvertCode(final String LuaName,final String MethodName,final String CbKey) {
		
			// The SDK's advert code is sent with Code 0; getAdvertCodeEa returns it directly.
			String advertCode = ZSOpenCore.getInstance().getAdvertCode();
			Log.d(TAG, "getAdvertCode() called with: advert = [" + advertCode + "]");
			
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, advertCode);
	}
	public String getAdvertCodeEa(final String empty)
	{
		return ZSOpenCore.getInstance().getAdvertCode();
	}
	public void getUserOrigin(final String LuaName,final String MethodName,final String CbKey) {
		String userOrigin = ZSOpenCore.getInstance().getUserOrigin();
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, userOrigin);
	}
	public String getUserOriginEa(final String empty)
	{
		return ZSOpenCore.getInstance().getUserOrigin();
	}
	//返回OAID数据
	public void getOaid (final String LuaName,final String MethodName,final String CbKey)
	{
		String msg = ZSOpenCore.getInstance().getOaid();
		Log.d (TAG, " msg == " + msg);
		CallCSharpFunc(LuaName, MethodName, CbKey, 0, msg);
	}
	public String getOaidEa(final String empty)
	{
		Log.d(TAG, "UnityPlayerActivity:getOaidEa()");
		String msg = ZSOpenCore.getInstance().getOaid();
		Log.d (TAG, " msg == " + msg);
		return msg;
	}

	//facebook 联动登陆，先登出再绑定
	public void doPromoteByFaceBook(final String LuaName, final String MethodName,final String CbKey) throws JSONException {

		// Logs out of the "facebook" plugin first, then starts binding with the public_profile
		// permission, so the bind always begins from a signed-out state.
		ZSOpenCore.getInstance().callFunction("facebook", "logout");
		ZSOpenCore.getInstance().doPromoteByFaceBook( "public_profile" , new IZSListener() {
			/**
			 * 成功回调
			 */
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}
			/**
			 * 失败回调
			 */
			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});

	}
	//获取facebook用户信息，fields为空时使用默认字段
	public void requestFBInfo(final String LuaName, final String MethodName,final String CbKey,String fields) {
		String newFields = fields;
		// An empty fields string falls back to a fixed default field list; the plugin's info
		// string is passed back unchanged on success.
		if (fields.isEmpty())
			newFields = "id,name,gender,picture,first_name,last_name,birthday";

		ZSOpenCore.getInstance().callFunction("facebook", "requestFBInfo", newFields,new IZSOpenListenter()
		{
			@Override
			public void onSuccess(String info) {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,info);
			}
			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}
	//分享facebook url
	public void shareFBUrl (final String LuaName,final String MethodName,final String CbKey,String link ) {
		Log.d(TAG, "shareFBUrl() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], url = [" + link + "]");


		// Success sends "success"; failure sends the code with "failed".
		ZSOpenCore.getInstance().callFunction("facebook", "share", link, new IZSListener() {
			/**
			 * 成功回调
			 */
			@Override
			public void onSuccess() {
				Log.d(TAG, "shareFBUrl onSuccess() called");
				CallCSharpFunc(LuaName, MethodName, CbKey, 0, "success");
			}
			/**
			 * 失败回调
			 */
			@Override
			public void onFailed(int i) {
				Log.d(TAG, "shareFBUrl onFailed() called");
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});

	}
	//分享facebook图片
	public void shareFBImage (final String LuaName,final String MethodName,final String CbKey,String imagePath ) {
		// The single path is wrapped in a one-element list, the form passed to the shareImage
		// call.
		ArrayList imagePaths = new ArrayList();
		imagePaths.add(imagePath);
		ZSOpenCore.getInstance().callFunction("facebook","shareImage",imagePaths, new IZSListener() {
			/**
			 * 成功回调
			 */
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");

			}
			/**
			 * 失败回调
			 */
			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");

			}
		});

	}
	//分享facebook视频
	public void shareFBVideo(final String LuaName,final String MethodName,final String CbKey,String videoPath) {
		ZSOpenCore.getInstance().callFunction("facebook","shareVideo",videoPath, new IZSListener() {
			/**
			 * 成功回调
			 */
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");

			}
			/**
			 * 失败回调
			 */
			@Override
			public void onFailed(int i) {
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");

			}
		});
	}
	//设置facebook是否允许收集广告主标识
	public void setFBAdvertiserIDCollectionEnabled(final String LuaName,final String MethodName,final String CbKey,boolean state) {
		// The flag goes straight to the plugin; no reply is sent, and setFBAutoLogAppEventsEnabled
		// below works the same way.
		ZSOpenCore.getInstance().callFunction("facebook","setAdvertiserIDCollectionEnabled",state);
	}

	//设置facebook是否自动记录应用事件
	public void setFBAutoLogAppEventsEnabled(final String LuaName,final String MethodName,final String CbKey,boolean state) {
		ZSOpenCore.getInstance().callFunction("facebook", "setAutoLogAppEventsEnabled", state);
	}

	//firebase 上报 示例：{"eventType":"HELLO_WORLD"，"valueList":[{"key":"ev1","value":"ev1value"},{"key":"ev2","value":"ev1value"}]}
	public void reportFireBaseAnalytics(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {

		Log.d(TAG, "reportFireBaseAnalytics() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], eventType = [" + jsonStr + "]");

		Log.d(TAG, "reportAppsFlyer " + jsonStr);

		JSONObject jsonObject = new JSONObject(jsonStr);
		String eventType = jsonObject.optString("eventType", "");
		JSONArray valueList = jsonObject.optJSONArray("valueList");
		// Every value goes in as a string and a repeated key keeps its last value; a missing
		// eventType passes "".
		Bundle paramsMap = new Bundle();
		if (valueList != null) {
			for (int i = 0; i < valueList.length(); i++) {
				JSONObject obj = valueList.getJSONObject(i);
				if (obj != null) {
					String key = obj.optString("key");
					String value = obj.optString("value");
					paramsMap.putString(key, value);
				}
			}
		}
		// Uses the static Firebase instance set in onCreate.
		mFirebase.logEvent(eventType, paramsMap);
	}

	//analysis 上报，methodName 可为 logEvent / logEventSingle / logEventParam / count
	public void reportANALYSIS(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG,"测试数据");
		Log.d (TAG, "reportANALYSIS " + jsonStr);

		JSONObject jsonObject = new JSONObject(jsonStr);
		// Dispatches on methodName; an unknown or missing methodName sends nothing, and no branch
		// replies to the triple.
		String methodName = jsonObject.optString("methodName", "");
		String eventType = jsonObject.optString("eventType", "");
		JSONArray valueList = jsonObject.optJSONArray("valueList");
		if (methodName.equals("logEvent"))
		{
			ZSOpenCore.getInstance().callFunction("analysis","logEvent",eventType);
			return;
		}
		// logEventSingle needs a non-empty valueList and uses only the first entry's value; with
		// an empty or missing list no branch matches and nothing is sent.
		if (methodName.equals("logEventSingle") && valueList != null && valueList.length() > 0 )
		{
			JSONObject obj = valueList.getJSONObject(0);
			if (obj == null)
			{
				Log.d(TAG,"logEventSingle report ANALYSIS not value");
				return;
			}
			String value = obj.optString("value");
			ZSOpenCore.getInstance().callFunction("analysis","logEventSingle",eventType, value);
			return;
		}
		if (methodName.equals("logEventParam"))
		{
			// logEventParam flattens valueList into a map of strings with the last duplicate key
			// winning; a missing list sends an empty map.
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			if (valueList != null) {
				for (int i = 0; i < valueList.length(); i++) {
					JSONObject obj = valueList.getJSONObject(i);
					if (obj != null) {
						String key = obj.optString("key");
						String value = obj.optString("value");
						paramsMap.put(key,value);
					}
				}
			}

			ZSOpenCore.getInstance().callFunction("analysis","logEventParam",eventType, paramsMap);
			return;
		}
		if (methodName.equals("count"))
		{
			ZSOpenCore.getInstance().callFunction("analysis","count",eventType);
			return;
		}
	}


	//appsflyer 事件上报
	public void reportAppsFlyer(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d (TAG, "reportAppsFlyer " + jsonStr);

		JSONObject jsonObject = new JSONObject(jsonStr);
		String eventType = jsonObject.optString("eventType", "");
		JSONArray valueList = jsonObject.optJSONArray("valueList");

		// Same key/value flattening as reportANALYSIS; the map goes to the "appsflyer" plugin
		// together with the event type.
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		if (valueList != null) {
			for (int i = 0; i < valueList.length(); i++) {
				JSONObject obj = valueList.getJSONObject(i);
				if (obj != null) {
					String key = obj.optString("key");
					String value = obj.optString("value");
					paramsMap.put(key, value);
				}
			}
		}
		ZSOpenCore.getInstance().callFunction("appsflyer","logEvent",eventType,paramsMap);
	}

	public void setCustomerUserIdForAppsFlyer(final String LuaName,final String MethodName,final String CbKey,String customerId) throws JSONException {
		ZSOpenCore.getInstance().callFunction("appsflyer","setCustomerUserId",customerId);
	}

	//登录数据回传
	public void reportLogin(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d (TAG, "reportLogin() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");

		// Both keys are optional and default to "".
		JSONObject jsonObject = new JSONObject(jsonStr);
		String playerId = jsonObject.optString("playerId", "");
		String loginType = jsonObject.optString("loginType", "");
		ZSOpenCore.getInstance().callFunction("analysis","reportLogin",playerId,loginType);
	}

	//判断是否接入了指定插件
	public void isSupportPlugin(final String LuaName,final String MethodName,final String CbKey,String pluginName)
	{
		// An empty name answers "0" without asking the SDK; otherwise the answer is "1" or "0"
		// from isSupportPlugin, always with Code 0.
		if(pluginName.isEmpty())
		{
			Log.d(TAG, "isSupportPlugin() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + pluginName + "]");
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
			return ;
		}
		if (ZSOpenCore.getInstance().isSupportPlugin(pluginName)) {
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, "1");
		}
		else{
			Log.d(TAG, "isSupportPlugin() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + pluginName + "]");
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, "0");
		}
	}
	//判断插件是否支持指定方法
	public void isSupportPluginFunction(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		// Two-step check: the plugin must exist before the function is queried. The JSON keys are
		// "plugin" and "MethodName" with a capital M, and either missing throws JSONException with
		// no reply.
		if(jsonStr.isEmpty())
		{
			Log.d(TAG, "isSupportPluginFunction() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
			return ;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String pluginName = jsonObject.getString("plugin"); //openinstall
		String methodName = jsonObject.getString("MethodName"); //reportRegister
		
		if(!ZSOpenCore.getInstance().isSupportPlugin(pluginName))
		{
			Log.d(TAG, "isSupportPluginFunction() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], not plugin = [" + pluginName + "]");
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
			return;
		}
		if (ZSOpenCore.getInstance().isSupportPluginFunction(pluginName,methodName)) {
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, "1");
		}
		else{
			Log.d(TAG, "isSupportPluginFunction() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], not plugin function = [" + methodName + "]");
			CallCSharpFunc(LuaName, MethodName, CbKey, 0, "0");
		}
	}
	public void shareQQ(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		// Without the "qq" plugin the reply carries ERR_NOT_SUPPORT_FUNCTION and nothing else
		// happens.
		if(!ZSOpenCore.getInstance().isSupportPlugin("qq"))
		{
			Log.d(TAG, "ShareQQ() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]"+"no support plugin");
			CallCSharpFunc(LuaName,MethodName,CbKey,ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION,"不支持QQ分享");
			return ;
		}
		
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		// req_type defaults to 1, and only types 1 and 5 add app name, title and target URL; any
		// other type sends only req_type and summary. targetUrl and imageUrl are read as required
		// keys for every type.
		int req_type = jsonObject.optInt("req_type",1);
		boolean isQzone = jsonObject.optBoolean("toZone",false);
		String imageLocalUrl = jsonObject.optString("imageLocalUrl","");
		String imageUrl = "";
		Bundle params = new Bundle();
		
		params.putInt("req_type",req_type); //分享类型
		
		String summary = jsonObject.optString("summary","");
		String title = jsonObject.optString("title","分享");
		if(!summary.isEmpty()) params.putString("summary",summary);
		
		String targetUrl = jsonObject.getString("targetUrl");
		imageUrl = jsonObject.getString("imageUrl");
		if(req_type == 1)
		{
			params.putString("appName",getPackageName());
			params.putString("title",title);
			params.putString("targetUrl",targetUrl);
			// For the zone target the image entry is a one-item string list; otherwise imageUrl
			// goes as a single string.
			if(isQzone)
			{
				List<String> images = new ArrayList<>();
				images.add(targetUrl);
				params.putStringArrayList("imageUrl",(ArrayList<String>)images);
			}
			else{
				params.putString("imageUrl",imageUrl);
			}

		}
		else if(req_type == 5)
		{
			params.putString("appName",getPackageName());
			params.putString("title",title);
			params.putString("targetUrl",targetUrl);
			// For type 5 a local image path is added only when one is given.
			if(!imageLocalUrl.isEmpty()){
				params.putString("imageLocalUrl",imageLocalUrl);
			}
		}
		ZSOpenCore.getInstance().callFunction("qq", "share", this, isQzone, params,new IZSListener(){
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
			}

			@Override
			public void onFailed(int i) {
				// A cancel code gets its own Result text and everything else is reported as
				// failure; both keep the code.
				if(i == ZSCodeConstants.ERR_SHARE_CANCLE)  //分享取消
					CallCSharpFunc(LuaName,MethodName,CbKey,i,"分享取消");
				else
					CallCSharpFunc(LuaName, MethodName, CbKey, i, "分享失败");
			}

		});
	}
	public void shareWX(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("wechat"))
		{
			Log.d(TAG, "ShareWX() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]"+"no support plugin");
			CallCSharpFunc(LuaName,MethodName,CbKey,ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION,"不支持微信分享");
			return ;
		}
		String shareType ="";
		String imagePath = "";
		String title = "";
		String content= "";
		String url="";

		JSONObject jsonObject = new JSONObject(jsonStr);
		// shareType defaults to "SHARE_FRIEND" and imagePath is required.
		shareType =  jsonObject.optString("shareType","SHARE_FRIEND");
		imagePath = jsonObject.getString("imagePath");  //本地化的图片
		title =  jsonObject.optString("title","分享");  //标题
		content =  jsonObject.optString("content","");  //内容
		url =  jsonObject.optString("url","");  //URL

		// decodeFile returns null when the file cannot be decoded, and that null bitmap is passed
		// on to the plugin as is.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		ZSOpenCore.getInstance().callFunction("wechat","share",shareType, title, content, url,bmp,new IZSListener(){
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"分享成功");
			}

			@Override
			public void onFailed(int i) {
				if(i == ZSCodeConstants.ERR_SHARE_CANCLE)  //分享取消
					CallCSharpFunc(LuaName,MethodName,CbKey,i,"分享取消");
				else
					CallCSharpFunc(LuaName, MethodName, CbKey, i, "分享失败");
			}
		});

	}
	//微信图片分享
	public void sharePictureWX(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("wechat"))
		{
			Log.d(TAG, "SharePictureWX() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]"+"no support plugin");
			CallCSharpFunc(LuaName,MethodName,CbKey,ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION,"不支持微信分享");
			return ;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String shareType = jsonObject.optString("shareType", "SHARE_FRIEND");
		String imagePath =  jsonObject.getString("imagePath");
		// Same decoding rule as shareWX: an unreadable file gives a null bitmap.
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		ZSOpenCore.getInstance().callFunction("wechat", "shareImage", shareType, image,new IZSListener(){
			@Override
			public void onSuccess() {
				Log.d(TAG, "SharePictureWX() success");
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"分享成功");
			}

			@Override
			public void onFailed(int i) {
				Log.d(TAG, "SharePictureWX() failed " + i);
				if(i == ZSCodeConstants.ERR_SHARE_CANCLE)  //分享取消
					CallCSharpFunc(LuaName,MethodName,CbKey,i,"分享取消");
				else
					CallCSharpFunc(LuaName, MethodName, CbKey, i, "分享失败");
			}
		});
	}
	//微博多张图片分享，.mp4 作为视频分享
	public void shareWeiBo(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		
		if(!ZSOpenCore.getInstance().isSupportPlugin("weibo"))
		{
			Log.d(TAG, "ShareWeiBo() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]"+"no support plugin");
			CallCSharpFunc(LuaName,MethodName,CbKey,ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION,"不支持微博分享");
			return ;
		}
		
		WBShareData wbShareData = new WBShareData();
		
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray imagePaths = jsonObject.getJSONArray("imagePaths");
		
		String title = jsonObject.optString("title");
		if(!title.isEmpty())
			wbShareData.setText(title);
		ArrayList<Uri> imageUris = new ArrayList<>();
		// Paths ending in ".mp4" (case-sensitive) become the video and all others images; with
		// several ".mp4" entries only the last is kept. Example: ["a.jpg","b.mp4"] gives one image
		// and one video.
		for(int i =0;i<imagePaths.length();i++)
		{
			String imagePath =  String.valueOf(imagePaths.get(i));
			if(imagePath.endsWith(".mp4"))
			{
				File file = new File(imagePath);
				wbShareData.setVideoUri(Uri.fromFile(file));
			}
			else{
				File file = new File(imagePath);
				imageUris.add(Uri.fromFile(file));
			}
		}
		// The image list is set only when it is non-empty.
		if(!imageUris.isEmpty())
			wbShareData.setPathList(imageUris);
		ZSOpenCore.getInstance().callFunction("weibo","share", this, wbShareData,new IZSListener(){
			@Override
			public void onSuccess() {
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"分享成功");
			}

			@Override
			public void onFailed(int i)//其他错误
			{
				if(i == ZSCodeConstants.ERR_SHARE_CANCLE)  //分享取消
					CallCSharpFunc(LuaName,MethodName,CbKey,i,"分享取消");
				else
					CallCSharpFunc(LuaName, MethodName, CbKey, i, "分享失败");
			}
		});
	}

	//激励视频广告
	public void ADVERTVideo(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(jsonStr);
		String rewardName = jsonObject.optString("rewardName","");
		// The reward name defaults to "" and the count to 0.
		int rewardNum = jsonObject.optInt("rewardNum",0);

		// Each event is reported twice: to any permanent callback registered under "ADVERTVideo"
		// and to this call's triple, with codes 0 show, 1 complete, 2 close and 3 reward. A
		// failure goes only to the permanent callback.
		ZSOpenCore.getInstance().callFunction("advert", "showVideo", rewardName, rewardNum, this, new IZSOpenListenter() {
			@Override
			public void onSuccess(String s) {
				invokePermanentCallBack("ADVERTVideo",0,s);
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success playing");

			}

			@Override
			public void onFailed(int i) {
				invokePermanentCallBack("ADVERTVideo",i,"failed");
			}
		}, new IZSRewardVideoListener() {

			@Override
			public void onComplete() {
				invokePermanentCallBack("ADVERTVideo",1,"complete");
				Log.d(TAG, "ADVERTVideo onComplete() called");
				CallCSharpFunc(LuaName,MethodName,CbKey,1,"complete");
			}

			@Override
			public void onClose() {
				invokePermanentCallBack("ADVERTVideo",2,"close");
				Log.d(TAG, "ADVERTVideo onClose() called");
				CallCSharpFunc(LuaName,MethodName,CbKey,2,"close");
			}

			@Override
			public void onReward() {
				invokePermanentCallBack("ADVERTVideo", 3, "reward");
				Log.d(TAG, "ADVERTVideo onReward() called");
				CallCSharpFunc(LuaName, MethodName, CbKey, 3, "reward");
			}
		});
	}

	public void showBanner(final String LuaName,final String MethodName,final String CbKey,String jsonStr) {
		// Replies only when the "advert" plugin is missing.
		if(!ZSOpenCore.getInstance().isSupportPlugin("advert"))
		{
			Log.d(TAG, "showBanner() failed called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]" + "no support plugin");
			CallCSharpFunc(LuaName, MethodName, CbKey, ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION, "unsupport");
		}
	}

	public void showInteractionBanner(final String LuaName,final String MethodName,final String CbKey) {
		if(!ZSOpenCore.getInstance().isSupportPlugin("advert")) {
				Log.d(TAG, "showInteractionBanner() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
				CallCSharpFunc(LuaName, MethodName, CbKey, ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION, "unsupport");
				return;
		}
		Log.d(TAG, "showInteractionBanner() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "]");
		ZSOpenCore.getInstance().callFunction("advert", "showInteraction", this,new IZSOpenListenter() {
			@Override
			public void onSuccess(String s){
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"success");
			}

			@Override
			public void onFailed(int i) {
				// Failure is sent with Code 0 and "failed", so the Result text, not the code,
				// tells the outcome.
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"failed");
			}
		});
	}


	/////////////////////极光推送模块//////////////////////////////////////
	//initJPush
	public void initJPush()
	{
		// Every callback is empty except onNotifyMessageOpened, which returns true; push events
		// are therefore not passed on to scripts.
		ZSPush.setReceiver(new ZSPushMessageReceiverInterfaces() {
			@Override
			public void onTagOperatorResult(int i, boolean b, Object o) {

			}

			@Override
			public void onCheckTagOperatorResult(int i, boolean b, Object o) {

			}

			@Override
			public void onAliasOperatorResult(int i, boolean b, Object o) {

			}

			@Override
			public void onMobileNumberOperatorResult(int i, boolean b, String s) {

			}

			@Override
			public boolean onNotifyMessageOpened(Object o) {
				return true;
			}

			@Override
			public void onMultiActionClicked(Intent intent) {

			}

			@Override
			public void onNotifyMessageArrived(Object o) {

			}

			@Override
			public void onNotifyMessageDismiss(Object o) {

			}

			@Override
			public void onRegister(String s) {

			}

			@Override
			public void onConnected(boolean b) {

			}

			@Override
			public void onCommandResult(Object o) {

			}

			@Override
			public void onNotificationSettingsCheck(boolean b, int i) {

			}

			@Override
			public void onMessage(Object o) {

			}
		});

	}

	//getJPushVersion  获取版本
	public void getJPushVersion(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "getJPushVersion()");
		// The push library's version string is sent with Code 0.
		String verString = ZSPush.getVersion();
		CallCSharpFunc(LuaName,MethodName,CbKey,0,verString);
	}

	//stopJPush  停止推送
	public void stopJPush(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "stopJPush()");
		ZSPush.stopPush(this);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"");
	}

	//resumeJPush  恢复推送
	public void resumeJPush(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "resumeJPush()");
		ZSPush.resumePush(this);
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"");
	}

	//isPushStopped  推送是否停止
	public void isPushStopped(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "isPushStopped()");
		// Boolean.toString gives "true" or "false".
		String msg = Boolean.toString(ZSPush.isPushStopped(this));
		CallCSharpFunc(LuaName,MethodName,CbKey,0,msg);
	}

	//setChannel  设置分发渠道
	public void setChannel(final String LuaName,final String MethodName,final String CbKey,String pChanel) {
		Log.d(TAG, "setChannel()");
		// The channel goes straight to the push library; no reply is sent.
		ZSPush.setChannel(this, pChanel);
	}

	//setAlias  设置别名

	public void setAlias(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "setAlias()");
		JSONObject jsonObject = new JSONObject(jsonStr);
		// sequence and alias are required keys; no reply is sent.
		int _sequence =  jsonObject.getInt("sequence");   //指定标识
		 String _alias = jsonObject.getString("alias"); //别名
		 ZSPush.setAlias(this, _sequence, _alias);
	}

	//deleteAlias  删除别名
	public void deleteAlias(final String LuaName,final String MethodName,final String CbKey,int sequence) {
		Log.d(TAG, "deleteAlias()");
		ZSPush.deleteAlias(this, sequence);
	}

	//getAlias  获取别名
	public void getAlias(final String LuaName,final String MethodName,final String CbKey,int sequence) {
		Log.d(TAG, "getAlias()");
		ZSPush.getAlias(this, sequence);
	}

	//setTags  设置标签
	public void setTags(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "setAlias()");
		JSONObject jsonObject = new JSONObject(jsonStr);
		int sequence = jsonObject.getInt("sequence");   //指定标识
		JSONArray jsonArray = jsonObject.getJSONArray("tags");
		// An empty tags array is rejected with a log and no call. Tags go into a HashSet, so
		// ["a","a","b"] sends {a, b}, and non-string entries are sent as their text.
		if(jsonArray.length()<=0)
		{
			Log.d(TAG, "设置标签失败，最少设置一个标签");
			return ;
		}
		Set<String> tags =new HashSet<String>();
		for(int i = 0;i<jsonArray.length();i++)
			tags.add(String.valueOf(jsonArray.get(i)));
		ZSPush.setTags(this, sequence,tags);
	}

	//addTags  增加标签
	public void addTags(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "addTags()");
		JSONObject jsonObject = new JSONObject(jsonStr);
		int sequence = jsonObject.getInt("sequence");   //指定标识
		JSONArray jsonArray = jsonObject.getJSONArray("tags");
		// Same checks and set building as setTags, then adds the tags.
		if(jsonArray.length()==0)
		{
			Log.d(TAG, "无效操作，最少设置一个标签");
			return ;
		}
		Set<String>tags = new HashSet<String>();
		for(int i = 0;i<jsonArray.length();i++)
			tags.add(String.valueOf(jsonArray.get(i)));
		ZSPush.addTags(this, sequence, tags);
	}

	//deleteTags  删除标签
	public void deleteTags(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "addTags()");
		JSONObject jsonObject = new JSONObject(jsonStr);
		int sequence = jsonObject.getInt("sequence");   //指定标识
		JSONArray jsonArray = jsonObject.getJSONArray("tags");
		if(jsonArray.length()<=0)
		{
			Log.d(TAG, "无效操作，最少设置一个标签");
			return ;
		}
		Set<String>tags = new HashSet<String>();
		for(int i = 0;i<jsonArray.length();i++)
			tags.add(String.valueOf(jsonArray.get(i)));
		ZSPush.deleteTags(this, sequence, tags);
	}

	//cleanTags  清除标签
	public void cleanTags(final String LuaName,final String MethodName,final String CbKey,int sequence) {
		Log.d(TAG, "cleanTags()");
		ZSPush.cleanTags(this, sequence);
	}

	//getAllTags  获取所有标签
	public void getAllTags(final String LuaName,final String MethodName,final String CbKey,int sequence) {
		Log.d(TAG, "getAllTags()");
		ZSPush.getAllTags(this, sequence);
	}

	//setMobileNumber   设置手机号码
	public void setMobileNumber(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException {
		Log.d(TAG, "setMobileNumber()");
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mobileNumber = jsonObject.getString("mobileNumber");
		int sequence = jsonObject.getInt("sequence");   //指定标识
		ZSPush.setMobileNumber(this, sequence, mobileNumber);
	}

	//clearNotificationById 清除指定消息
	public void clearNotificationById(final String LuaName,final String MethodName,final String CbKey,int notificationId) {
		Log.d(TAG, "clearNotificationById()");
		ZSPush.clearNotificationById(this, notificationId);
	}

	//clearAllNotifications 清除所有消息
	public void clearAllNotifications(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "clearAllNotifications()");
		ZSPush.clearAllNotifications(this);
	}

	//addLocalNotification  添加本地化通知
	public void addLocalNotification(final String LuaName,final String MethodName,final String CbKey,String strJson) {

		ZSPushLocalNotification info = new ZSPushLocalNotification();

		ZSPush.addLocalNotification(this, info);
	}

	//removeLocalNotificationById 移除指定Id本地化通知
	public void removeLocalNotificationById(final String LuaName,final String MethodName,final String CbKey,int notificationId) {
		Log.d(TAG, "removeLocalNotificationById()");
		ZSPush.removeLocalNotification(this, notificationId);
	}

	//clearLocalNotifications  清除所有本地化通知信息
	public void clearLocalNotifications(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "clearLocalNotifications()");
		ZSPush.clearLocalNotifications(this);
	}

	//isNotificationEnabled  是否开启通知权限
	public void isNotificationEnabled(final String LuaName,final String MethodName,final String CbKey) {
		Log.d(TAG, "isPushStopped()");
		// The push library's int result is sent as its decimal string.
		String msg = Integer.toString(ZSPush.isNotificationEnabled(this));
		CallCSharpFunc(LuaName,MethodName,CbKey,0,msg);
	}

	//获取google支付商品信息
	public void getGooglePriceList(final String LuaName, final String MethodName, final String CbKey, String jsonStr)
			throws JSONException {
		Log.d (TAG, "getGooglePriceList() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");

		List<String> skuList =new ArrayList<>();
		// The input is a JSON array of SKU strings, e.g. ["sku1","sku2"]; the plugin's result
		// string is returned as is.
		JSONArray jsonArray = new JSONArray(jsonStr);
		for(int i = 0;i<jsonArray.length();i++)
			skuList.add(jsonArray.getString(i));

		ZSOpenCore.getInstance().callFunction("googleplay","querySkuDetailsAsync",skuList, new IZSOpenListenter() {
			@Override
			public void onSuccess(String s) {
				Log.d ("sss", "guge汇率测试" + s);
				CallCSharpFunc(LuaName,MethodName,CbKey,0,s);
			}

			@Override
			public void onFailed(int i) {
				Log.d ("sss", "guge汇率测试shib:" + i);
				CallCSharpFunc(LuaName,MethodName,CbKey,i,"failed");
			}
		});
	}
	/**
	 * Exact, case-sensitive lookup in validMethods. Example: "login" answers "1", "doPay" answers
	 * "0" because it is not listed, and "" answers "0" without scanning.
	 */
	public void isExistMethodName(final String LuaName,final String MethodName,final String CbKey,String methodName)
	{
		if(methodName.isEmpty())
		{
			CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
			return;
		}
		for (String item : validMethods) {
			if(item.equals(methodName))
			{
				//存在该方法名
				CallCSharpFunc(LuaName,MethodName,CbKey,0,"1");
				return ;
			}
		}
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"0");
	}
	//重启动程序
	public void restartApplication() {
{
	Log.d(TAG, String.format("call restartApplication func "));
	// Builds the launch intent, schedules it one-shot on an RTC alarm 1000 ms from now and then
	// ends the process with System.exit, so the alarm is what brings the app back.
	final Intent intent = mAppActivity.getPackageManager().getLaunchIntentForPackage(
			mAppActivity.getPackageName());
	PendingIntent restartIntent = PendingIntent.getActivity(
			mAppActivity.getApplicationContext(), 0, intent,
			PendingIntent.FLAG_ONE_SHOT);
	//退出程序
	AlarmManager mgr = (AlarmManager)mAppActivity.getSystemService(Context.ALARM_SERVICE);
	mgr.set(AlarmManager.RTC,System.currentTimeMillis() + 1000,restartIntent); // 1秒钟后重启应用
	System.exit(0);
}
	}
	
	//打开邮件客户端
	public void OpenMail(final String LuaName,final String MethodName,final String CbKey,String jsonStr) throws JSONException
	{
		Log.d(TAG, "OpenMail() called with: LuaName = [" + LuaName + "], MethodName = [" + MethodName + "], CbKey = [" + CbKey + "], jsonStr = [" + jsonStr + "]");//{"address":"","title":"","content":"","selectMail":""}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String _address = jsonObject.getString("address");
		// All four keys are required. The address goes both into the mailto URI and EXTRA_EMAIL,
		// and selectMail becomes the chooser title.
		Uri uri = Uri.parse("mailto:"+_address);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_EMAIL,jsonObject.getString("address"));   //收件人
		intent.putExtra(Intent.EXTRA_SUBJECT,jsonObject.getString("title"));   //邮件主题内容
		intent.putExtra(Intent.EXTRA_TEXT,jsonObject.getString("content")); //邮件正文内容
		String tips = jsonObject.getString("selectMail");
		startActivity(Intent.createChooser(intent, tips));
	}
	
	public String GetLanguage(){
		// Returns the default locale's language code, e.g. "en" or "zh", not a country.
		String country = Locale.getDefault().getLanguage();
		Log.d (TAG, "GetLanguage() called country= "+country);
		return country;
	}
	
///////////////////////////////////////////////Call Lua///////////////////////////////////////////////////
	//以JSON格式回调Unity AndroidPlatform.CallCSharpFunc
	public void CallCSharpFunc(String LuaName ,String MethodName, String CbKey,int code,String result)
	{
		// Reply format for every triple-based method:
		// {"LuaName":..,"MethodName":..,"CbKey":..,"Code":..,"Result":..}, sent to the
		// "CallCSharpFunc" method of the "AndroidPlatform" object. A null value makes org.json
		// drop that key, so a null Result arrives as a missing key.
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("LuaName",LuaName);
			jsonObject.put("MethodName",MethodName);
			jsonObject.put("CbKey",CbKey);
			jsonObject.put("Code",code);
			jsonObject.put("Result",result);
			
		}catch (Exception ex)
		{
			System.out.println(ex);
		}
		
		UnityPlayer.UnitySendMessage("AndroidPlatform", "CallCSharpFunc", jsonObject.toString());
	}
	
	public void CallPureCSharpFunc(String EventName ,int code,String result)
	{
		// Same mechanism keyed by EventName, used by the _CSharp methods and other event-name
		// callers.
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("EventName",EventName);
			jsonObject.put("Code",code);
			jsonObject.put("Result",result);
		}catch (Exception ex)
		{
			System.out.println(ex);
		}
		//AndroidPlatform的Unity类对象接收，函数CallPureCSharpFunc，参数json-String
		UnityPlayer.UnitySendMessage("AndroidPlatform", "CallPureCSharpFunc", jsonObject.toString());
	}
	
	//ToDo remove
	public static void sCallCSharpFunc(String LuaName ,String MethodName, String CbKey,int code,String result)
	{
		// Static copy of CallCSharpFunc that also prints the JSON and needs no instance.
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("LuaName",LuaName);
			jsonObject.put("MethodName",MethodName);
			jsonObject.put("CbKey",CbKey);
			jsonObject.put("Code",code);
			jsonObject.put("Result",result);
		}catch (Exception ex)
		{
			System.out.println(ex);
		}
		System.out.println( "UnityPlayerActivity:CallCSharpFunc()" + jsonObject.toString());
		UnityPlayer.UnitySendMessage("AndroidPlatform", "CallCSharpFunc", jsonObject.toString());
	}

	//ToDo remove
	public void Test(String LuaName ,String MethodName, String CbKey,String arg1,String arg2,String arg3)
	{
		// The JSON built here is only printed; the reply is a fixed test string.
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("LuaName",LuaName);
			jsonObject.put("MethodName",MethodName);
			jsonObject.put("CbKey",CbKey);
			jsonObject.put("mobile",arg1);
			jsonObject.put("smsCode",arg2);
			jsonObject.put("password",arg3);
		}catch (Exception ex)
		{
			System.out.println(ex);
		}
		System.out.println( "UnityPlayerActivity:Test()" + jsonObject.toString());
		CallCSharpFunc(LuaName,MethodName,CbKey,0,"123456789Test");
	}
	//ToDo remove
	public static  void TestStatic(String LuaName ,String MethodName, String CbKey)
	{
		// Replies through the static sender with a fixed string.
		sCallCSharpFunc(LuaName,MethodName,CbKey,0,"123456789TestStatic");
	}
		
}
