/*
 * Builds the signed parameter set for the signed endpoint. It includes the A/B value, the user id
 * as token, the product id, the stored GAID, the platform, the SDK version, the access key, a
 * random nonce and a millisecond timestamp, plus a sign over all of them. It plugs into
 * HttpFetcher through overrides for params, URL, user agent, header choice and retry policy.
 */
package com.zaltavik.analysis.basicdata.useradlayer;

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

public class SignedRequest extends HttpFetcher {

    private static String TOKEN_KEY = "token";
    private static String PRODUCT_ID_KEY = "product_id";
    private static String PF_KEY = "pf";
    private static String SDK_VER_KEY = "sdk_ver";

    @Override
    public Map getParams() {
        addAbTestParam();
        addParam(TOKEN_KEY, AnalysisController.getInstance().getSdkConfig().userId);
        addParam(PRODUCT_ID_KEY, AnalysisController.getInstance().getSdkConfig().productId);
        String gaid = ContextUtils.getString(ParamKeys.GAID_KEY);
        addParam(ParamKeys.GAID_PARAM, gaid);
        addParam(PF_KEY, ParamKeys.PF_VALUE);
        addParam(SDK_VER_KEY, String.valueOf(ALYSDKConstant.VERSION_CODE));
        addParam("access_key", ParamKeys.ACCESS_KEY);
        addParam("nonce", UUID.randomUUID().toString());
        addParam("timestamp", "" + System.currentTimeMillis());
        addParam(ParamKeys.DEVICE_ID_KEY, DeviceUtils.getDeviceId(AnalysisController.getInstance().getContext()));
        // sign is added last so it covers every other param. sign ignores any existing sign entry,
        // so a repeated call on the same map does not fold an old signature into the new one. The
        // fresh nonce and timestamp make each call's signature differ.
        addParam("sign", sign(extraParams));
        return extraParams;
    }

    // Sorts the params by key, appends the secret key and returns the upper-cased MD5 of the result
    private static String sign(Map<String, String> params) {
        try {
            // TreeMap orders keys by String natural order, for example ab before nonce before
            // timestamp. The LinkedHashMap copy keeps that order and puts secret_key after them. A
            // null key or a null md5 result throws, and the catch turns that into an empty sign.
            Map<String, String> treeMap = new TreeMap<>(params);
            treeMap.remove("sign");
            Map<String, String> orignalMap = new LinkedHashMap<>(treeMap);
            orignalMap.put("secret_key", ParamKeys.SECRET_KEY);
            String unencryptedSign = SignUtil.buildSignString(orignalMap);
            if (TextUtils.isEmpty(unencryptedSign)) {
                return "";
            }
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

    @Override
    public String getUrl() {
        return UrlConfig.getSignedUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // Retries stop once getRetryCount reaches 3 or the controller's canSend returns false.
        return (getRetryCount() < 3) && AnalysisController.getInstance().canSend();
    }
}
