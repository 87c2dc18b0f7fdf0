/*
 * Public entry point of the SDK: a lazily created singleton that forwards nearly every call to the
 * ZSOpenCoreImpl singleton it binds on first use. Its own state is small. An init-complete flag is
 * set when initialization succeeds, and doLogin checks it. It also keeps copies of the login,
 * logout, exit, pay and switch callbacks, which setAllCallback registers with the implementation
 * again. The lifecycle methods pass the activity and arguments straight through. setLoginCallBack
 * must be called before doLogin, since a login attempted too early reports its failure through
 * that callback.
 */
package com.solratec.opencore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSAntiAddictionListener;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSPermissionListener;
import com.solratec.listener.IZSUpdateListener;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;
import java.util.List;

/**
 * ZSOpenCore 运营SDK开放接口
 */
public class ZSOpenCore {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static ZSOpenCore szsOpenCore;
    /**
     * Bound to ZSOpenCoreImpl.getInstance() right after construction. Every forwarding method
     * therefore relies on this object having come from getInstance.
     */
    private ZSOpenCoreImpl zsOpenCoreImpl = null;
    private final String Tag = "ZSOpenCore";
    /**
     * Becomes true only when the implementation reports init success. Nothing in this class sets
     * it back to false.
     */
    private boolean mInitSDKComplete = false;
    public static final String Version = "2.00.15";

    /**
     * These five fields hold the last listeners passed to the matching setters, kept so
     * setAllCallback can register them again.
     */
    private IZSListener mLoginCallBack;
    private IZSListener mLogoutCallBack;
    private IZSListener mExitCallBack;
    private IZSOpenListenter mPayCallBack;
    private IZSListener mSwitchCallBack;

    /**
     * 只能初始化一次。
     */
    public static ZSOpenCore getInstance() {
        if (szsOpenCore == null) {
            szsOpenCore = new ZSOpenCore();
            szsOpenCore.zsOpenCoreImpl = ZSOpenCoreImpl.getInstance();
        }
        return szsOpenCore;
    }


    //设置更新监听
    public void setUpdateListener(IZSUpdateListener listener) {
        // The listener is held by the implementation, not by this class.
        zsOpenCoreImpl.setUpdateListener(listener);

    }

    /**
     * SDK初始化接口 ,必须传入监听，以获取结果
     *
     * @param activity
     * @param initCals  SDK初始化回调，回调信息onSuccess：SDK初始化成功，onFailed：SDK初始化失败
     *
     *
     */
    public void initOpenCore(final Activity activity, IZSListener initCals) {
        // A null listener stops init before the implementation is called, so mInitSDKComplete
        // stays false and doLogin will refuse.
        if (initCals == null) {
            ZSLog.error(Tag, "init open core failed, please set init listener first!");
            return;
        }

        // Wraps the caller's listener so the success path records completion first. Failures pass
        // through unchanged and leave the flag false.
        IZSListener listener = new IZSListener() {
            @Override
            public void onSuccess() {
                // Set before the caller is notified, so a login started inside the caller's
                // onSuccess is already accepted.
                mInitSDKComplete = true;
                initCals.onSuccess();
            }

            @Override
            public void onFailed(int code) {
                initCals.onFailed(code);
            }
        };

        // The implementation receives the wrapper, never the caller's listener directly.
        zsOpenCoreImpl.initOpenCore(activity, listener);

    }

    /**
     * 是否支持某个插件
     *
     * @param commplugin
     * @return
     */
    public boolean isSupportPlugin(String commplugin) {
        return zsOpenCoreImpl.isSupportPlugin(commplugin);
    }

    /**
     * 某个插件是否支持某个接口
     *
     * @param commplugin
     * @param function
     * @return
     */
    public boolean isSupportPluginFunction(String commplugin, String function) {
        return zsOpenCoreImpl.isSupportPluginFunction(commplugin, function);
    }

    /**
     * 获取支付方式
     *
     */
    public void getPayWay(IZSOpenListenter listenter) {
        zsOpenCoreImpl.getPayWay(listenter);
    }

    /**
     * 获取accessToken
     *
     * @param listener
     */
    public void getAccessToken(IZSListener listener) {
        zsOpenCoreImpl.getAccessToken(listener);
    }

    /**
     * 获取accessToken信息
     *
     */
    public String getAccessTokenInfo() {
        return zsOpenCoreImpl.getAccessTokenInfo();
    }

    /**
     * 获取当前包的包号
     *
     */
    public String getPackageCode() {
        return zsOpenCoreImpl.getPackageCode();
    }


    /**
     * 获取账号信息列表
     *
     */
    public List<String> getAccountInfos() {
        return zsOpenCoreImpl.getAccountInfos();
    }

    /**
     * 获取账号信息
     *
     */
    public String getAccountInfo() {
        return zsOpenCoreImpl.getAccountInfo();

    }

    /**
     * 获取channelName
     *
     */
    public String getChannelName() {
        return zsOpenCoreImpl.getChannelName();
    }

    /**
     * 获取channelType
     *
     */
    public int getChannelType() {
        return zsOpenCoreImpl.getChannelType();
    }

    /**
     * 获取上报批次ID
     *
     */
    public String getProductReportBatchID(boolean isNew) {
        // isNew is forwarded unchanged; whether a new ID is produced is decided by the
        // implementation.
        return zsOpenCoreImpl.getProductReportBatchID(isNew);

    }

    /**
     * 上报角色数据
     *
     */
    public void reportProduct(String batchID, int nodeType, int nodeState, String errorMsg, String extendField, IZSListener listener) {
        zsOpenCoreImpl.reportProduct(batchID, nodeType, nodeState, errorMsg, extendField, listener);

    }

    /**
     * 获取商品列表
     *
     */
    public void getGoodsList(String pageSize, String pageIndex, String currencyId, IZSOpenListenter listner) {
        zsOpenCoreImpl.getGoodsList(pageSize, pageIndex, currencyId, listner);
    }

    /**
     * 获取票据
     */
    public void getTicket(String mobile, String smsCode, String smsKey, IZSOpenListenter iZSOpenListenter) {
        zsOpenCoreImpl.getTicket(mobile, smsCode, smsKey, iZSOpenListenter);
    }

    /**
     * 账号查询接口，结果通过回调返回
     *
     * @param callback 回调
     *
     */
    public void queryAccount(IZSOpenListenter callback) {
        // Reaches the implementation through ZSOpenCoreImpl.getInstance() rather than the
        // zsOpenCoreImpl field.
        ZSOpenCoreImpl.getInstance().queryAccount(callback);
    }

    /**
     * 更新密码接口 并把结果回调出去
     *
     *
     *
     * @param mobile     手机号
     * @param smsCode    验证码
     * @param smsKey     验证码的key
     * @param password   新密码
     * @param listener   回调
     *
     */

    public void doUpdatePassword(String mobile, String smsCode, String smsKey, String password, IZSListener listener) {
        zsOpenCoreImpl.doUpdatePassword(mobile, smsCode, smsKey, password, listener);

    }

    /**
     * 重置密码接口,结果通过callback回调
     *
     *
     * @param mobile
     * @param smsCode 验证码
     * @param smsKey
     * @param password
     * @param listener
     */
    public void doResetPassword(String mobile, String smsCode, String smsKey, String password, IZSListener listener) {
        zsOpenCoreImpl.doResetPassword(mobile, smsCode, smsKey, password, listener);
    }

    /**
     * 实名绑定
     *
     * @param name   名字
     * @param cardId 卡号
     * @param lis    回调
     *
     */
    public void bindIDCard(String name, String cardId, IZSListener lis) {
        zsOpenCoreImpl.bindIDCard(name, cardId, lis);
    }


    //短信接口
    public void sendSms(final String mobile, final int smsType, final int smsProvider, final String smsKey, IZSListener listener) {
        zsOpenCoreImpl.sendSms(mobile, smsType, smsProvider, smsKey, listener);
    }

    /**
     * 手机推广接口
     *
     *
     * @param mobile      手机号
     * @param smsCode     验证码
     * @param smsKey      验证码的key
     * @param password    密码
     * @param listener    回调
     *
     */
    public void doPromoteByMobile(String mobile, String smsCode, String smsKey, String password, IZSListener listener) {
        zsOpenCoreImpl.doPromoteByMobile(mobile, smsCode, smsKey, password, listener);
    }

    /**
     * 微信推广接口
     */
    public void doPromoteByWX(IZSListener listener) {
        zsOpenCoreImpl.doPromoteByWX(listener);
    }

    /**
     * 脸书推广接口
     *
     *
     * @param permissions 参数
     * @param listener  回调
     */
    public void doPromoteByFaceBook(String permissions, IZSListener listener) {
        zsOpenCoreImpl.doPromoteByFaceBook(permissions, listener);
    }

    /**
     * google推广接口，以回调的形式返回成功或者失败
     *
     * @param listener 回调
     */
    public void doPromoteByGoogle(IZSListener listener) {
        zsOpenCoreImpl.doPromoteByGoogle(listener);
    }


    public void setDebugMode(boolean isDebug) {

        zsOpenCoreImpl.setDebugMode(isDebug);
    }

    /**
     * 设置Application实例对象
     *
     */
    public void initApplication(Application context) {
        // Unlike initOpenCore, this takes no listener and does not touch mInitSDKComplete.
        zsOpenCoreImpl.initApplication(context);
    }

    /**
     * 预登录
     *
     */
    public void preLogin(IZSOpenListenter listener) {
        zsOpenCoreImpl.preLogin(listener);
    }

    /**
     * 直接调用插件类接口,包含返回值
     *
     */
    public Object callFunction(String commplugin, String methodName, Object... params) {

        // params arrives as an array, so a call with no extra arguments forwards an empty array.
        return zsOpenCoreImpl.callFunction(commplugin, methodName, params);
    }

    /**
     * 对callFunction的一个补充，调用对象上的方法
     */
    public Object callObjectFunction(Object obj, String methodName, Object... params) {
        // Like callFunction, but the target is the given object instead of a plugin named by
        // commplugin.
        return zsOpenCoreImpl.callObjectFunction(obj, methodName, params);
    }

    /**
     * 获取一个类的属性值
     *
     *
     * @param obj        一个类实例
     * @param fieldName  属性的名字
     * @return 返回一个属性值
     */
    public Object getFieldValueByFieldName(Object obj, String fieldName) {

        return zsOpenCoreImpl.getFieldValueByFieldName(obj, fieldName);
    }

    /**
     * 关闭游戏方法
     */
    public void closeApp() {
        // Goes to ZSApplication's static exit instead of the implementation.
        ZSApplication.appExit();
    }

    /**
     * 动态申请权限
     *
     *
     * @param listener 回调
     */
    public void requestPermission(IZSPermissionListener listener) {
        zsOpenCoreImpl.requestPermission(listener);
    }

    /**
     * 动态申请权限
     *
     * @param permissions 设置权限列表，包括 Manifest.permission.WRITE_EXTERNAL_STORAGE等
     * @param listener    回调
     */
    public void requestPermission(String[] permissions, IZSPermissionListener listener) {
        zsOpenCoreImpl.requestPermission(permissions, listener);
    }

    /**
     * 返回广告码
     *
     */
    public String getAdvertCode() {
        return zsOpenCoreImpl.getAdvertCode();
    }

    /**
     * 返回用户来源
     *
     */
    public String getUserOrigin() {
        return zsOpenCoreImpl.getUserOrigin();
    }

    /**
     * 游戏在处理AppExit时,可以先调用该方法，判断是否提供弹窗
     */
    public boolean isShowExitDialog() {
        return zsOpenCoreImpl.isShowExitDialog();
    }

    //    进入平台
    public void enterPlatform(final Activity activity, final IZSListener result) {
        zsOpenCoreImpl.enterPlatform(activity, result);
    }

    //实名认证
    public void doRealNameVerify(final IZSListener result) {
        zsOpenCoreImpl.doRealNameVerify(result);
    }


    public String getWifiName() {
        return zsOpenCoreImpl.getWifiName();
    }

    public int getNetworkType() {
        return zsOpenCoreImpl.getNetworkType();
    }

    public String getDeviceIMEI() {
        return zsOpenCoreImpl.getDeviceIMEI();
    }

    public String getDeviceIdentifier() {
        return zsOpenCoreImpl.getDeviceIdentifier();
    }

    public String getAPKComment() {
        return zsOpenCoreImpl.getAPKComment();
    }

    public String getOaid() {
        return zsOpenCoreImpl.getOaid();
    }


    //获取用户ip
    public String getIp() {
        return zsOpenCoreImpl.getIp();
    }

    //加载插件浮标
    public void showFloatView(Activity activity) {
        zsOpenCoreImpl.showFloatView(activity);
    }

    //移除插件浮标
    public void dismissFloatView(Activity activity) {
        zsOpenCoreImpl.dismissFloatView(activity);
    }


    //设置防沉迷游戏开始时间
    public void setAntiAddictGameStart()
    {
        zsOpenCoreImpl.setAntiAddictGameStart();
    }

    //设置防沉迷游戏结束时间
    public void setAntiAddictGameEnd()
    {
        zsOpenCoreImpl.setAntiAddictGameEnd();
    }

    /**
     * 设置防沉迷回调接口
     * @param listener
     */
    public void setAntiAddictionCallBack(IZSAntiAddictionListener listener) {
        zsOpenCoreImpl.setAntiAddictionCallBack(listener);
    }

    /**
     * Each callback setter stores the listener here and registers the same listener with the
     * implementation. Passing null stores null here as well.
     */
    public void setLoginCallBack(IZSListener iZSListener)
    {
        mLoginCallBack = iZSListener;
        zsOpenCoreImpl.setLoginCallBack(iZSListener);
    }

    public void setLogoutCallBack(IZSListener iZSListener)
    {
        mLogoutCallBack = iZSListener;
        zsOpenCoreImpl.setLogoutCallBack(iZSListener);
    }

    public void setExitCallBack(IZSListener iZSListener)
    {
        mExitCallBack = iZSListener;
        zsOpenCoreImpl.setExitCallBack(iZSListener);
    }

    public void setPayCallBack(IZSOpenListenter listner)
    {
        mPayCallBack = listner;
        zsOpenCoreImpl.setPayCallBack(listner);
    }

    public void setSwitchCallBack(IZSListener iZSListener)
    {
        mSwitchCallBack = iZSListener;
        zsOpenCoreImpl.setSwitchCallBack(iZSListener);
    }

    /**
     * Runs the stored callbacks back through the same setters, which store them again unchanged
     * and re-register them. Any callback never set is passed on as null.
     */
    public void setAllCallback()
    {
        setExitCallBack(mExitCallBack);
        setLoginCallBack(mLoginCallBack);
        setLogoutCallBack(mLogoutCallBack);
        setPayCallBack(mPayCallBack);
        setSwitchCallBack(mSwitchCallBack);
    }

    /**
     * Example: a login requested before init succeeds calls the stored login callback's onFailed
     * with ERR_SDK_INITIALIZING and never reaches the implementation.
     */
    public void doLogin(Bundle bundle) {
        if(!mInitSDKComplete){
            // SDK未初始化完成
            mLoginCallBack.onFailed(ZSCodeConstants.ERR_SDK_INITIALIZING);
            return;
        }
        zsOpenCoreImpl.doLogin(bundle);
    }

    public void doLogout() {
        // Logout, switch, exit and pay are forwarded at once, without the init check that doLogin
        // does.
        zsOpenCoreImpl.doLogout();
    }

    public void doSwitchAccount() {
        zsOpenCoreImpl.doSwitchAccount();
    }

    public void doExit() {
        zsOpenCoreImpl.doExit();
    }

    public void doPay(ZSPayInfo zsPayInfo) {
        // zsPayInfo is handed to the implementation unchanged.
        zsOpenCoreImpl.doPay(zsPayInfo);
    }

    public void reportData(Activity activity, HashMap<String, Object> extraData) {
        zsOpenCoreImpl.reportData(activity, extraData);
    }

    public void doQueryPurchasesThird() {
        zsOpenCoreImpl.doQueryPurchasesThird();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        zsOpenCoreImpl.onConfigurationChanged(newConfig);
    }

    /**
     * Each lifecycle method mirrors the Activity callback of the same name and forwards its
     * arguments unchanged.
     */
    public void onCreate(Activity activity) {
        zsOpenCoreImpl.onCreate(activity);
    }

    public void onStart(Activity activity) {
        zsOpenCoreImpl.onStart(activity);
    }

    public void onResume(Activity activity) {
        zsOpenCoreImpl.onResume(activity);
    }

    public void onPause(Activity activity) {
        zsOpenCoreImpl.onPause(activity);
    }

    public void onStop(Activity activity) {
        zsOpenCoreImpl.onStop(activity);
    }

    public void onRestart(Activity activity) {
        zsOpenCoreImpl.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        zsOpenCoreImpl.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        zsOpenCoreImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent data) {
        zsOpenCoreImpl.onNewIntent(activity, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        zsOpenCoreImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
