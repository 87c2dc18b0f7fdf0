/*
 * Sends the product id, app version code, SDK version code and channel as parameters to the
 * version-info endpoint, adding them to the inherited extraParams map on each getParams call.
 */
package com.zaltavik.analysis.basicdata.version;

import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;

import java.util.Map;

public class VersionInfoTask extends HttpFetcher {
    @Override
    public Map getParams() {
        // Any throwable is swallowed, and the parameters added before it are returned.
        try {
            addParam(ParamKeys.PID, AnalysisController.getInstance().getSdkConfig().productId);
            int versionCode = AnalysisController.getInstance().getSdkConfig().versionCode;
            addParam(ParamKeys.APP_VERSION_CODE, String.valueOf(versionCode));
            addParam(ParamKeys.SDK_ID_PARAM, String.valueOf(ALYSDKConstant.VERSION_CODE));
            String channel = AnalysisController.getInstance().getSdkConfig().channelId;
            addParam(ParamKeys.CHANNEL_PARAM, channel);
        } catch (Throwable t) {

        }
        return extraParams;
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getVersionInfoUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // The retry limit here is 3 counted retries, half of the device-info task's 6, and retries
        // also stop whenever the controller cannot send.
        return getRetryCount() < 3 && AnalysisController.getInstance().canSend();
    }

}
