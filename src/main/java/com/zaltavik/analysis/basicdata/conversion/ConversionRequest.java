/*
 * Supplies AbstractHttpPoster with a conversion request: the body given at construction, a
 * parameter map holding the A/B value, user token, product id, advertising id, platform, SDK
 * version and SDK type, the conversion URL and the device user agent. The body is fixed once the
 * object is built, while the parameters, URL and user agent are read anew on each call.
 */
package com.zaltavik.analysis.basicdata.conversion;

import com.zaltavik.analysis.basicdata.AbTestKeys;
import com.zaltavik.analysis.basicdata.AbstractHttpPoster;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversionRequest extends AbstractHttpPoster {

    /**
     * 服务器参数
     */
    private static String TOKEN_KEY = "token";
    private static String PRODUCT_ID_KEY = "product_id";
    private static String PF_KEY = "pf";
    private static String SDK_VER_KEY = "sdk_ver";
    /**
     * body
     */
    private String body;

    public ConversionRequest(String conversionData){
        this.body = conversionData;
    }

    @Override // 参数
    public Map getParams() {
        // A new map is built on every call, so values such as the user id reflect the controller's
        // state at the moment of the call.
        Map<String, String> pa = new ConcurrentHashMap<String, String>();
        putParam(pa, "ab", AbTestKeys.abTestValue);
        putParam(pa, TOKEN_KEY, AnalysisController.getInstance().getSdkConfig().userId);
        putParam(pa, PRODUCT_ID_KEY, AnalysisController.getInstance().getSdkConfig().productId);
        putParam(pa, ParamKeys.GAID_PARAM, ContextUtils.getString(ParamKeys.GAID_KEY));
        putParam(pa, PF_KEY, ParamKeys.PF_VALUE);
        putParam(pa, SDK_VER_KEY, String.valueOf(ALYSDKConstant.VERSION_CODE));
        putParam(pa, ParamKeys.SDK_TYPE, String.valueOf(1));
        return pa;
    }

    @Override
    public boolean allowsEmptyParams() {
        return false;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override // url
    public String getUrl() {
        return UrlConfig.getConversionUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override // 是否可以重试
    public boolean shouldRetry() {
        // Retries stop once getRequestCount() reaches 3, or as soon as the controller reports it
        // cannot send.
        return getRequestCount() < 3 && AnalysisController.getInstance().canSend();
    }
}
