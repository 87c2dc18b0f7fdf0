package com.zaltavik.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitDelegate;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.unity.UPTraceProxy;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.calsario.promotion.PromotionManager;
import com.calsario.channel.InstallReferrerManager;

import java.util.List;
import java.util.Map;

public class ALYAnalysis {
    /**
     * 获取SDK的版本号
     *
     * @return sdk的版本号
     */
    public static String getVersion() {
        return ALYSDKConstant.VERSION;
    }

    /**
     * 启用调试模式 用于调试
     *
     * @param b 是否启用调试模式
     */
    public static void enalbeDebugMode(boolean b) {
        ALYSDKFacade.enalbeDebugMode(b);
    }

    /**
     * 初始化Analysis SDK
     *
     * @param context   应用上下文
     * @param appId     应用标记
     * @param channelId 订单渠道
     */
    public static void init(Context context, String appId, String channelId) {
        initWithZone(context, appId, channelId, 0);
    }

    /**
     * 初始化 Analysis SDK
     *
     * @param context             应用上下文
     * @param appId               应用标记
     * @param channelId           订单渠道
     * @param tasdkinitializdListener sdk 初始化回调监听器
     */
    public static void init(Context context, String appId, String channelId, TasdkinitializdListener tasdkinitializdListener) {
        ALYAnalysis.initWithZone(context, appId, channelId, 0, tasdkinitializdListener);
    }

    /**
     * 初始化 Analysis SDK
     *
     * @param context             应用上下文
     * @param appId               appid
     * @param channelId           渠道
     * @param timeZone            区域
     * @param tasdkinitializdListener 可传null
     */
    public static void initWithZone(Context context, String appId, String channelId, int timeZone, TasdkinitializdListener tasdkinitializdListener) {
        initWithZone(context, appId, channelId, timeZone);
        if (tasdkinitializdListener != null) {
            mInitListener = tasdkinitializdListener;
            ALYSDKFacade.registGetUserIdListener(mInitListener);
        }
    }

    /**
     * 解绑初始化时注册的回调监听器
     */
    public static void unRegistInitListener() {
        releaseInitListener();
    }

    /**
     * 初始化 Analysis Sdk
     *
     * @param context   应用上下文
     * @param appId     应用ID
     * @param channelId 渠道ID
     * @param timeZone  区域
     */
    public static void initWithZone(Context context, String appId, String channelId, int timeZone) {
        ALYSDKFacade.initialize(context,appId, channelId, new InitDelegate() {
            @Override
            public void doBackgroundOnInting(String intent_af_status, String intent_install_referrer) {
                PromotionManager.loadPromotionInfo();
                final boolean send_to_server_success = ContextUtils.getBoolean("SHARE_HANCE_KEY_INSTALL_REPORT");
                if (!send_to_server_success) {

                    if (UPTraceProxy.hasClass(ParamKeys.REFERRER_CLIENT_CLASS)) {
                        InstallReferrerManager.requestInstallReferrer();
                    } else {
                        LogUtil.info("===> install referrer miss REFERRER_CLIENT_CLASS or not gaid ");
                    }


                } else {
                    LogUtil.info("===> install referrer has be sent. ");
                }


                if (PromotionManager.isApkPromotion() || (!TextUtils.isEmpty(intent_af_status) && intent_af_status.equals("1"))) {

                    if (!TextUtils.isEmpty(intent_install_referrer)) {
                        PromotionManager.sendInstall();
                    }
                }
            }

            @Override
            public boolean isApkPromotion() {
                boolean isapkpromotion = PromotionManager.isApkPromotion();
                LogUtil.info("===> isApkPromotion() : " + isapkpromotion);
                return isapkpromotion;
            }

            @Override
            public void doSomethingAfterInit() {
                LogUtil.info("===> doSomethingAfterInit()");
                PromotionManager.sendInstall();
            }
        });
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     */
    public static void log(String event) {
        ALYSDKFacade.logEvent(event);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    public static void log(String event, String param) {
        ALYSDKFacade.logEvent(event, param);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    public static void log(String event, Map<String, String> param) {
        ALYSDKFacade.logEventWithMap(event, param);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    public static void log(String event, List<Map<String, String>> param) {
        ALYSDKFacade.logEventWithList(event, param);
    }

    /**
     * 计数API
     *
     * @param event 事件标识
     */
    public static void count(Context context, String event) {
        ALYSDKFacade.count(event);
    }

    /**
     * 计数API
     *
     * @param event 事件标识
     */
    public static void count(String event) {
        ALYSDKFacade.count(event);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     */
    @Deprecated
    public static void log(Context context, String event) {
        ALYSDKFacade.logEvent(event);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    @Deprecated
    public static void log(Context context, String event, String param) {
        ALYSDKFacade.logEvent(event, param);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    @Deprecated
    public static void log(Context context, String event, Map<String, String> param) {
        ALYSDKFacade.logEventWithMap(event, param);
    }

    /**
     * 发起事件统计
     *
     * @param event 事件标识
     * @param param 事件参数
     */
    @Deprecated
    public static void log(Context context, String event, List<Map<String, String>> param) {
        ALYSDKFacade.logEventWithList(event, param);
    }

    /**
     * 关闭用户隐私信息的访问
     */
    public static void disableAccessPrivacyInformation() {
        ALYSDKFacade.disableAccessPrivacyInformation();
    }

    /**
     * 获取用户隐私信息访问开关状态
     *
     * @return 开关状态
     */
    public static boolean getAccessPrivacyInformation() {
        return ALYSDKFacade.getAccessPrivacyInformation();
    }

    /**
     * 获取Android ID
     *
     * @param context 上下文
     * @return 返回AId
     */
    public static String getAid(Context context) {
        return ALYSDKFacade.getAid(context);
    }

    /**
     * 获取客户Id
     *
     * @return 客户Id
     */
    public static String getCustomerId() {
        return ALYSDKFacade.getCustomerId();
    }

    /**
     * 获取Did
     *
     * @param context 上下文环境
     * @return 返回Did
     */
    public static String getDid(Context context) {
        return ALYSDKFacade.getDid(context);
    }

    /**
     * 获取Extra Map 透传信息
     *
     * @return 透传信息
     */
    public static Map<String, String> getExtraMap() {
        return ALYSDKFacade.getExtraMap();
    }

    /**
     * 获取Open Id
     *
     * @return 返回Open ID
     */
    @Deprecated
    public static String getOpenId() {
        return ALYSDKFacade.getOpenId();
    }

    /**
     * 获取Open Id
     *
     * @param context 上下文环境
     * @return 返回Open ID
     */
    public static String getOpenId(Context context) {

        return ALYSDKFacade.getOpenId(context);
    }

    /**
     * 获取ProductId
     *
     * @return ProductId
     */
    public static String getProductId() {
        return ALYSDKFacade.getProductId();
    }

    /**
     * 获取ProductId
     *
     * @param context 上下文
     * @return ProductId
     */
    public static String getProductId(Context context) {
        return ALYSDKFacade.getProductId();
    }

    /**
     * 获取用户Id
     *
     * @return 用户Id
     */
    public static String getUserId() {
        return ALYSDKFacade.getUserId();
    }

    /**
     * 获取用户Id
     *
     * @param context 上下文
     * @return 用户Id
     */
    @Deprecated
    public static String getUserId(Context context) {
        return getUserId();
    }

    /**
     * 设置透传数据
     *
     * @param map 透传Map数据
     */
    @Deprecated
    public static void setExtra(Context context, Map<String, String> map) {
        ALYSDKFacade.setExtra(map);
    }

    /**
     * 设置透传数据
     *
     * @param map 透传Map 数据
     */
    public static void setExtra(Map<String, String> map) {
        ALYSDKFacade.setExtra(map);
    }

    /**
     * 清除所有透传数据
     */
    public static void clearExtra() {
        ALYSDKFacade.clearExtra();
    }

    /**
     * 设置 AFID
     */
    public static void setAFId(String afId) {
        ALYSDKFacade.setAFId(afId);
    }

    /**
     * 设置 Firebase ID
     */
    public static void setFirebaseId(String firebaseId) {
        ALYSDKFacade.setFirebaseId(firebaseId);
    }

    /**
     * 设置客户Id
     *
     * @param cid 客户Id
     */
    public static void setCustomerId(String cid) {
        ALYSDKFacade.setCustomerId(cid);
    }


    public static void getConversionData(Map<String, Object> eventValue, AFConversionDataResultListener afConversionDataListener) {
        ALYSDKFacade.getConversionData(eventValue, afConversionDataListener);
    }

    public static void getConversionData(String eventString, AFConversionDataResultListener eventValue) {
        ALYSDKFacade.getConversionData(eventString, eventValue);
    }


    public static void getDLData(Map<String, Object> eventValue, UserDlLayerDataListener userDlLayerDataListener) {
        ALYSDKFacade.getUserDlLayerDataFromMap(eventValue,userDlLayerDataListener);
    }

    public static void getDLData(String eventString, UserDlLayerDataListener eventValue) {
        ALYSDKFacade.getUserDlLayerDataFromString(eventString, eventValue);
    }


    /**
     * 获取付费用户分层数据
     * @param payUserLayerDataListener 结果回调
     */
    public static void getPayUserLayerData(PayUserLayerDataListener payUserLayerDataListener){
        ALYSDKFacade.getPayUserLayerData(payUserLayerDataListener);
    }

    /**
     * 获取用户广告分层数据
     * @param listener 结果回调
     */
    public static void getUserAdLayerData(UserAdLayerDataListener listener){
        ALYSDKFacade.getUserAdLayerData(listener);
    }

    /**
     * 获取AB测试接口
     * @param listener 结果回调
     */
    public static void getUserABTestData(UserAbTestDataListener listener){
        ALYSDKFacade.getUserAbTestData(listener);
    }



    /**
     * 注册获取 userId 的回调监听器
     */
    public static void registGetUserIdListener(GetUerIdListener listener) {
        ALYSDKFacade.registGetUserIdListener(listener);
    }

    /**
     * 注销获取 userId 的回调监听器
     */
    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        ALYSDKFacade.unregistGetUserIdListener(listener);
    }


    /**
     * 释放暂存的UserId回调变量
     */
    private static void releaseInitListener() {
        if (mInitListener != null) {
            ALYSDKFacade.unregistGetUserIdListener(mInitListener);
            ALYAnalysis.mInitListener = null;
        }
    }

    public interface TasdkinitializdListener extends GetUerIdListener {
    }

    private static TasdkinitializdListener mInitListener;
}
