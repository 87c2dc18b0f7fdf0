/*
 * Validates the login and SDK state, builds an encrypted order string from a pay request, posts
 * the order to the recharge endpoint and then dispatches the server's answer. The answer goes to
 * an external URL, a payment plugin, or straight back to the caller. pay fills the request's
 * derived fields (openId, extInfo, appVersion, channelSubCode, appId, sign) before handing it to
 * payV, so the JSON body carries the same values that went into the encrypted string. initActivity
 * must be called first, because pay refuses to run without the stored Activity. getPayWay is an
 * independent query for the payment methods available to the current package code.
 */
package com.solratec.zsopensdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solratec.common.ZSVersions;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.ZSPayInfoV;
import com.solratec.network.ZSHttpUtil;
import com.solratec.opencore.ZSApplication;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.DeviceUtil;
import com.solratec.util.RSAEncrypt;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSPay {

    private static String TAG = ZSPay.class.getSimpleName();
    /**
     * Set only by initActivity and read by pay (null check) and payV (starting the ACTION_VIEW
     * intent); the last Activity passed in is the one used.
     */
    private static Activity sActivity;

    /**
     * Bound to the main looper, so callbacks wrapped in pay reach the caller on the UI thread
     * whatever thread reports the result.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copies the caller-facing fields one by one and fixes platformType at 0; fields not copied
     * here (appId, isPloy, device, extInfo and the rest) keep whatever defaults ZSPayInfoV gives
     * them.
     */
    public static ZSPayInfoV transformationPayinfo(ZSPayInfo info){
        ZSPayInfoV v = new ZSPayInfoV();
        v.setAmount(info.getAmount());
        v.setDesc(info.getDesc());
        v.setExtData(info.getExtData());
        v.setName(info.getName());
        v.setNotifyUrl(info.getNotifyUrl());
        v.setOrderNO(info.getOrderNO());
        v.setProductId(info.getProductId());
        v.setQuantity(info.getQuantity());
        v.setTypeCode(info.getTypeCode());
        v.setPlatformType(0);
        v.setCurrencyCode(info.getCurrencyCode());

        return v;
    }

    /**
     * With typeCode forced to "none", no typeCode branch in pay matches, so appId stays "" and is
     * encrypted as "appId=" with nothing after it.
     */
    public static ZSPayInfoV transformationChannelPayinfo(ZSPayInfo info){
        ZSPayInfoV v = transformationPayinfo(info);

        v.setAppId("");
        v.setIsPloy(0);
        v.setTypeCode("none");

        return v;
    }

    public static void initActivity(Activity activity) {
        sActivity = activity;
    }

    public static void pay(final ZSPayInfoV v, final IZSOpenListenter scallback) {
        // Wraps the caller's listener so that every result, including the early validation
        // failures below, is posted to mainHandler and so delivered asynchronously; a null
        // scallback is tolerated and results are dropped.
        IZSOpenListenter listener = new IZSOpenListenter() {
            @Override
            public void onSuccess(final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != scallback) {
                            scallback.onSuccess(msg);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != scallback) {
                            scallback.onFailed(code);
                        }
                    }
                });
            }
        };

        // Checks run in a fixed order (login, platform key, Activity, currency), and only the
        // first failing one is reported.
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            listener.onFailed(2050020);
            return;
        }

        if (TextUtils.isEmpty(ZSDataCache.getInstance().getPlatformPublicKey())) {
            //sdk初始化没有完成
            listener.onFailed(2050022);
            return;
        }
        if (null == sActivity) {
            listener.onFailed(2010001);
            return;
        }

        if(TextUtils.isEmpty(v.getCurrencyCode())){
            listener.onFailed(2050017);
            return;
        }

        try {
            {
                int isPloy = v.getIsPloy();
                int platformType = v.getPlatformType();
                String orderNO = v.getOrderNO();
                BigDecimal amount = v.getAmount();
                String productId = v.getProductId();
                int quantity = v.getQuantity();
                String name = v.getName();
                String desc = v.getDesc();
                String extData = v.getExtData();
                int device = v.getDevice();
                String typeCode = v.getTypeCode();
                String openId = ZSDataCache.getInstance().getLoginOpenId();
                // Stored back into the request because openId is both part of the encrypted string
                // and a field of the JSON body.
                v.setOpenId(openId);
                String notifyUrl = v.getNotifyUrl();
                String extInfo = v.getExtInfo();
                // A default is built only when the caller gave no extInfo; storing it in v keeps
                // the sent JSON identical to the encrypted text.
                if(TextUtils.isEmpty(extInfo)){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appType", "AND_SDK");
                    jsonObject.put("appName", DeviceUtil.getAppName(ZSActionType.doPay));
                    jsonObject.put("appIdentity", ZSApplication.getApplication().getPackageName());
                    extInfo = jsonObject.toString();
                    v.setExtInfo(extInfo);
                }
                String appVersion = DeviceUtil.getAppVersionCode(ZSActionType.doPay) + "";
                v.setAppVersion(appVersion);
                String channelSubCode = ZSDataCache.getInstance().getPackageCode();
                v.setChannelSubCode(channelSubCode);

                // Only "wechat" and "alipay" overwrite appId from the cache; any other typeCode
                // keeps the appId already on v.
                if ("wechat".equals(typeCode)) {
                    v.setAppId(ZSDataCache.getInstance().getWxAppId());
                } else if ("alipay".equals(typeCode)) {
                    v.setAppId(ZSDataCache.getInstance().getAlipayAppId());
                } else if ("qqwallet".equals(typeCode)) {
                    //qq钱包不支持
                } else if ("union".equals(typeCode)) {
                }
                String appId = v.getAppId();
                String currencyCode = v.getCurrencyCode();
                // Keys are in alphabetical order and values are concatenated raw, without URL
                // encoding, so a null field becomes the text "null" and a BigDecimal keeps its
                // scale, e.g. amount 6.00 gives "amount=6.00&appId=...".
                String encryptStr = "amount=" + amount + "&appId=" + appId + "&appVersion=" + appVersion +
                                    "&channelSubCode=" + channelSubCode + "&currencyCode=" + currencyCode + "&desc=" + desc +
                                    "&device=" + device + "&extData=" + extData + "&extInfo=" + extInfo + "&isPloy=" + isPloy +
                                    "&name=" + name + "&notifyUrl=" + notifyUrl + "&openId=" + openId + "&orderNO=" + orderNO +
                                    "&platformType=" + platformType + "&productId=" + productId + "&quantity=" + quantity +
                                    "&typeCode=" + typeCode;
                // The whole string is encrypted with the platform public key fetched at SDK setup,
                // and the result travels as the sign field with signType "RSA".
                String sign = RSAEncrypt.encrypt(encryptStr, ZSDataCache.getInstance().getPlatformPublicKey());
                String version = ZSVersions.getInstance().getSdkVersion();
                ZSLog.info(TAG, ZSActionType.doPay, "encryptStr= " + encryptStr);
                ZSLog.info(TAG, ZSActionType.doPay, "sign=" + sign);
                v.setSign(sign);
                v.setSignType("RSA");
                v.setVersion(version);
            }
            payV(v, listener);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailed(2050017);
        }
    }

    private static void payV(final ZSPayInfoV payInfo, final IZSOpenListenter callback) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.disableHtmlEscaping().create();
        String payStr = gson.toJson(payInfo);
        ZSLog.info(TAG, ZSActionType.doPay, "下单请求参数：" + payStr);
        IZSHttpListenter iHttpListenter = new IZSHttpListenter(5, callback) {
            @Override
            public void onSuccess(String msg) {
                ZSLog.debug(TAG, ZSActionType.doPay, "下单请求結果：" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    // A non-zero server code is passed to the caller unchanged.
                    if (code != 0) {
                        mCallBack.onFailed(code);
                        return;
                    }
                    // Reporting happens for every accepted order, before the behavior check, so
                    // URL-driven orders are reported too.
                    reportReYun(payInfo);

                    int behavior = jsonObject.optInt("behavior");
                    String data = jsonObject.optString("data");
                    // For behavior 1, data is treated as a URI and opened in whatever app handles
                    // ACTION_VIEW; the caller then gets code 2050023 rather than a success.
                    if (behavior == 1) {
                        Uri uri = Uri.parse(data);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        sActivity.startActivity(intent);
                        mCallBack.onFailed(2050023);
                        return;
                    }
                    int gateway = jsonObject.optInt("gateway");
                    String orderNO = jsonObject.optString("orderNO");
                    ZSLog.info(TAG, ZSActionType.doPay, "orderNO：" + orderNO);
                    ZSLog.info(TAG, ZSActionType.doPay, "gateway：" + gateway);
                    // Each gateway maps to a plugin key and method; the plugin receives the
                    // wrapped callback, so its outcome reaches the caller on the main thread, and
                    // a missing plugin yields 2050014.
                    if (gateway == 200) { //支付宝支付
                        if(ZSPlugin.getInstance().isSupportPluginFunction("aliPay","pay")){
                            Object[] methodParam = new Object[2];
                            methodParam[0] = data;
                            methodParam[1] = callback;
                            ZSPlugin.getInstance().callFunction("aliPay", "pay", methodParam);
                        }else{
                            callback.onFailed(2050014);
                        }
                    } else if (gateway == 201) { //微信支付
                        if(ZSPlugin.getInstance().isSupportPluginFunction("wechat","recharge")){
                            Object[] methodParam = new Object[2];
                            methodParam[0] = data;
                            methodParam[1] = callback;
                            ZSPlugin.getInstance().callFunction("wechat", "recharge", methodParam);
                        }else{
                            callback.onFailed(2050014);
                        }
                    } else if(gateway == 323){ //googleplay支付
                        ZSLog.info(TAG, ZSActionType.doPay, "google play ");

                        if(ZSPlugin.getInstance().isSupportPluginFunction("googleplay","pay")){
                            Object[] methodParam = new Object[3];
                            methodParam[0] = orderNO;
                            methodParam[1] = payInfo.getProductId();
                            methodParam[2] = callback;
                            ZSPlugin.getInstance().callFunction("googleplay", "pay", methodParam);
                        }else{
                            callback.onFailed(2050014);
                        }
                    }else if(gateway == 366){  //小程序支付
                        if(ZSPlugin.getInstance().isSupportPluginFunction("wechat","sendReqMiniProgram")){
                            // Here data must itself be a JSON object holding appId and payUrl; if
                            // it is not, the JSONException goes to the catch below as 2050019.
                            JSONObject miniProgramJson = new JSONObject(data);
                            String appId = miniProgramJson.optString("appId");
                            String payUrl = miniProgramJson.optString("payUrl");
                            Object[] methodParam = new Object[3];
                            methodParam[0] = appId;
                            methodParam[1] = payUrl;
                            methodParam[2] = callback;
                            ZSPlugin.getInstance().callFunction("wechat", "sendReqMiniProgram", methodParam);
                        }else{
                            callback.onFailed(2050014);
                        }
                    } else if(gateway == 340 || gateway == 341 || gateway == 343) {  //支付宝和微信聚合码支付，通过URLScheme方式才支付
                        mCallBack.onFailed(2050023);
                    } else {
                        ZSLog.debug(TAG, ZSActionType.doPay, "pay onSuccess");
                        mCallBack.onSuccess(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallBack.onFailed(2050019);
                }
            }

            @Override
            public void onFailed(int code) {
                mCallBack.onFailed(code);
            }
        };

        ZSHttpUtil.post(URLUtil.getUrlRecharge(), payStr, iHttpListenter, ZSActionType.doPay);
    }

    /**
     * Maps typeCode to a report mode: "union" gives "unionpay", "alipay" gives "alipay", and every
     * other value, including "none" and "qqwallet", gives "weixinpay".
     */
    private static void reportReYun(ZSPayInfoV payinfo) {
        if(null == payinfo){
            return;
        }
        String mode = "alipay";
        if ("union".equals(payinfo.getTypeCode())) {
            mode = "unionpay";
        } else if ("alipay".equals(payinfo.getTypeCode())) {
            mode = "alipay";
        } else {
            mode = "weixinpay";
        }

        ZSReportReYun.reportPay(payinfo.getOpenId(), payinfo.getOrderNO(), mode, payinfo.getAmount(), ZSActionType.doPay);
    }

    /**
     * Unlike pay, the listener here is not wrapped, so results arrive on whatever thread the HTTP
     * layer uses, and the early login failure is synchronous.
     */
    public static void getPayWay(final IZSOpenListenter listenter) {
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            listenter.onFailed(2050020);
            return;
        }

        ZSLog.info(TAG, ZSActionType.getPayWay, "getPayWay");

        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed, so the request may go out with fewer fields or as "{}".
        try {
            String channelSubCode = ZSDataCache.getInstance().getPackageCode();

            jsonObject.put("channelSubCode", channelSubCode);
            // The device is always sent as 1 here, whereas pay sends the device value stored on
            // the request.
            jsonObject.put("device", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        IZSHttpListenter iHttpListenter = new IZSHttpListenter(15, listenter) {
            @Override
            public void onSuccess(String msg) {

                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    // On code 0 only the "data" field, as a string, reaches the caller; an empty
                    // string results if it is absent.
                    if (code == 0) {
                        String data = jsonObject.optString("data");
                        mCallBack.onSuccess(data);
                    } else {
                        mCallBack.onFailed(code);
                    }
                } catch (JSONException e) {
                    mCallBack.onFailed(2050019);
                }
            }

        };

        ZSHttpUtil.post(URLUtil.getUrlRechargeWay(), params, iHttpListenter, ZSActionType.getPayWay);
    }
}
