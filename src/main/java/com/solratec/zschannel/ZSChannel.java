/*
 * Abstract base for per-channel SDK adapters. Subclasses implement login, pay, exit,
 * switch-account and logout, plus setBusiness and getVersion, and inherit empty lifecycle and
 * feature hooks to override as needed. The constructor records the subclass name as the log tag
 * and stores the channel name, then calls setBusiness, which is expected to set the business types
 * that gate reportPlatformLogin and reportPlatformPay. init stores the activity and init listener.
 * The setXxxCallBack methods store result listeners, four of the five in static fields shared by
 * every instance.
 */
package com.solratec.zschannel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;
import com.solratec.zsopensdk.ZSController;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK 基类
 */
public abstract class ZSChannel {
	public abstract boolean initApplication(Application application,JSONObject jsonObject);
	
	public abstract void doLogin(Bundle data);

	public abstract void doPay(ZSPayInfo zsPayInfo);

	public abstract void doExit();

	public abstract void doSwitchAccount();

	/**
	 * Called from the ZSChannel constructor, before the subclass's own field initializers and
	 * constructor body run, so it must not rely on subclass fields set there.
	 */
	protected abstract void setBusiness();

	public abstract void doLogout();

	/**
	 * Static and overwritten by every constructor call, so all instances and the static LOG
	 * helpers log under the name of the most recently constructed subclass.
	 */
	protected static String TAG = "ZSChannel";

	/**
	 * Static, so it holds the activity passed to the last init call on any instance.
	 */
	protected static Activity m_activity;
	protected String mChannelName = "";
	/**
	 * Zero means reporting is off: reportPlatformLogin and reportPlatformPay return without
	 * reporting until setBusiness or later code sets a non-zero type.
	 */
	protected int businessType_login = 0;
	protected int businessType_pay = 0;
	protected String mAdvertCode = "";
	public String getAdvertCode(){
		return mAdvertCode;
	}
	protected String mUserOrigin = "";
	public String getUserOrigin(){
		return mUserOrigin;
	}
	/**
	 * Age and status default to 0 and 1, and updateThirdVerifiedInfo sends them only when
	 * mEnableUpVerifiedInfo is true.
	 */
	protected int mUserAge = 0;
	protected int mUserStatus = 1;
	protected boolean mEnableUpVerifiedInfo = false;
	
	protected abstract String getVersion();

	protected IZSListener mInitCallbackListener;

	/**
	 * The login, logout, exit and pay listeners are static and shared across instances, while
	 * m_switchCallBackListener and mInitCallbackListener belong to each instance.
	 */
	protected static IZSOpenListenter m_loginCallBackListener;
	protected static IZSOpenListenter m_logoutCallBackLister;
	protected static IZSOpenListenter m_exitCallBackLister;
	protected IZSOpenListenter m_switchCallBackListener;
	protected static IZSOpenListenter m_payCallBackListener;

	public ZSChannel(String channelName) {
		// TAG is set before setBusiness runs, so any logging done inside setBusiness already uses
		// the subclass name.
		TAG = getClass().getSimpleName();
		mChannelName = channelName;
		setBusiness();
	}

	protected static void LOGI(String message, ZSActionType actionType) {
		// Null or empty messages are dropped silently instead of being logged.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		ZSLog.info(TAG, actionType, message);
	}
	
	protected static void LOGI(String message, String actionType) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		ZSLog.info(TAG, actionType, message);
	}

	protected static void LOGE(String message, ZSActionType actionType) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		ZSLog.error(TAG, actionType, message);
	}

	/**
	 * Always returns true; it only records the activity and listener for subclasses to use.
	 */
	public boolean init(Activity activity, HashMap<String, Object> config,
			IZSListener listener) {
		m_activity = activity;
		mInitCallbackListener = listener;

		return true;
	}
	

	/**
	 * 上报登录
	 * 
	 * @param data
	 */
	public void reportPlatformLogin(String data) {
		if (businessType_login == 0) {
			return;
		}
		// Both report methods pass the channel's business type, a fixed second argument of 4 and
		// the raw data string.
		ZSController.getInstance().reportPlatform(businessType_login,
				4, data, ZSActionType.doLogin);
	}

	/**
	 * 上报支付
	 * 
	 * @param data
	 */
	public void reportPlatformPay(String data) {
		if (businessType_pay == 0) {
			return;
		}
		ZSController.getInstance().reportPlatform(businessType_pay,
				4, data, ZSActionType.doPay);
	}

	public void setLoginCallBack(IZSOpenListenter loginCallBackListener) {
		m_loginCallBackListener = loginCallBackListener;
	}

	public void setLogoutCallBack(IZSOpenListenter logoutCallBackLister) {
		m_logoutCallBackLister = logoutCallBackLister;
	}

	public void setExitCallBack(IZSOpenListenter exitCallBackLister) {
		m_exitCallBackLister = exitCallBackLister;
	}

	public void setPayCallBack(IZSOpenListenter payCallBackListener) {
		m_payCallBackListener = payCallBackListener;
	}
	
	public void setSwitchCallBack(IZSOpenListenter switchCallBackListener) {
		m_switchCallBackListener = switchCallBackListener;
	}
	
	/**
	 * The lifecycle and feature hooks from here down are empty by default; subclasses override
	 * only those their SDK needs.
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	public void doQueryPurchasesThird() {

	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {

	}

	public void onCreate(Activity activity) {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void onRestart(Activity activity) {

	}

	public void onStart(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	public void onDestroy(Activity activity) {

	}

	public boolean isShowExitDialog() {
		return false;
	}
	
	public void reportData(Activity activity,HashMap<String, Object> config){
		
	}
	
	public void showFloatView(Activity activity){
		
	}
	
	public void dismissFloatView(Activity activity){
		
	}
	
	public void enterPlatform(Activity activity,IZSOpenListenter thirdLister){
		
	}
	
	public void getThirdVerifiedInfo(ZSActionType actionType){
		
	}
	
	protected void updateThirdVerifiedInfo(ZSActionType actionType){
		// Forwards mUserAge and mUserStatus only when a subclass has set mEnableUpVerifiedInfo;
		// otherwise the call does nothing.
		if(mEnableUpVerifiedInfo){
			ZSController.getInstance().updateThirdVerifiedInfo(mUserAge, mUserStatus, actionType);
		}
	}

	public void setAntiAddictGameStart() {

	}

	public void setAntiAddictGameEnd() {

	}

	public void doRealNameVerify(IZSOpenListenter thirdLister){
		// Default for channels without real-name verification: it fails the listener with
		// ERR_NOT_SUPPORT_FUNCTION, and a null listener gets no callback.
		ZSLog.info("thirdReName", ZSActionType.doRealNameVerify, "暂不支持");
		if(thirdLister != null){
			thirdLister.onFailed(ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION);
		}
	}
	
	public boolean getOrientation(Context context) {   
	    // True only for ORIENTATION_LANDSCAPE; portrait and undefined orientations both give
	    // false.
	    boolean isLandscape = false;   
	    //获取当前屏幕方向   
	    int orientation = context.getResources().getConfiguration().orientation;   
	    //判断当前屏幕方向   
	    if(orientation == Configuration.ORIENTATION_LANDSCAPE){   
	    	isLandscape = true;   
	    }else{   
	    	isLandscape = false;
	    }   
	    System.out.println("isLandscape: "+isLandscape);
	    return isLandscape;   
	}
}
