/*
 * Builds a signed parameter set for the pay-user-layer request handled by HttpFetcher. getParams
 * fills extraParams with identity, device and timing values, then signs them with a secret key and
 * adds the result as "sign".
 */
package com.zaltavik.analysis.basicdata.payuserlayer;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.SignUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PayUserLayerRequest extends HttpFetcher {

    /**
     * 服务器参数
     */
    private static String TOKEN_KEY = "token";
    private static String UBT_KEYS_KEY = "ubt_keys";
    private static String PRODUCT_ID_KEY = "product_id";
    private static String PF_KEY = "pf";
    private static String SDK_VER_KEY = "sdk_ver";

    public PayUserLayerRequest() {
    }

    @Override // 参数
    public Map getParams() {
        addAbTestParam();
        addParam(UBT_KEYS_KEY, "PAY_USER_LAYER_OUT_V1");
        addParam(TOKEN_KEY, AnalysisController.getInstance().getSdkConfig().userId);
        addParam(PRODUCT_ID_KEY, AnalysisController.getInstance().getSdkConfig().productId);
        addParam(ParamKeys.GAID_PARAM, ContextUtils.getString(ParamKeys.GAID_KEY));
        addParam(PF_KEY, ParamKeys.PF_VALUE);
        addParam(SDK_VER_KEY, String.valueOf(ALYSDKConstant.VERSION_CODE));
        addParam("access_key", ParamKeys.ACCESS_KEY);
        // A random nonce and a millisecond timestamp make each call's parameters, and so its
        // signature, different.
        addParam("nonce", UUID.randomUUID().toString());
        addParam("timestamp", System.currentTimeMillis() + "");
        addParam(ParamKeys.DEVICE_ID_KEY, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
        // The sign is added last because it covers only the entries present when sign runs.
        addParam("sign", sign(extraParams));
        return extraParams;
    }

    /**
     * 签名
     */
    private static String sign(Map<String, String> params){
        try {
            // Copying into a TreeMap sorts the keys in natural order, and removing "sign" keeps an
            // existing signature out of its own input. The LinkedHashMap keeps that order and
            // appends secret_key after the sorted entries.
            Map<String, String> treeMap = new TreeMap<String, String>(params);
            treeMap.remove("sign");
            Map<String, String> orignalMap = new LinkedHashMap<String, String>(treeMap);
            orignalMap.put("secret_key", ParamKeys.SECRET_KEY);
            String unencryptedSign = SignUtil.buildSignString(orignalMap);
            // An empty sign string, or any exception, yields an empty sign instead of an error.
            if(TextUtils.isEmpty(unencryptedSign)) return "";
            // The md5 result is upper-cased before it is sent.
            return DeviceUtils.md5(unencryptedSign).toUpperCase();
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public boolean useAlternateHeader() {
        return true;
    }

    @Override // url
    public String getUrl() {
        return UrlConfig.getPayUserLayerUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override // 是否可以重试
    public boolean shouldRetry() {
        // Retries stop once getRetryCount() reaches 3, or as soon as the controller reports it
        // cannot send.
        return getRetryCount() < 3 && AnalysisController.getInstance().canSend();
    }
}
