/*
 * Sends the afid to the afid endpoint as a request run by HttpGetter. The afid parameter is added
 * only when it is non-empty and differs from the value stored under AFID_KEY; the A/B test value
 * and product id are always added. buildParams runs on the worker thread for each attempt. It
 * returns null when the controller is not yet initialized, which ends the request without any
 * listener call.
 */
package com.zaltavik.analysis.basicdata.request;

import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.util.Map;

public class AfidRequest extends HttpGetter {
    private String       afid = "";
    private static String TOKEN_PARAM = "token";
    private static String PID_PARAM = "pid";
    private static String AFID_PARAM = "afid";

    public AfidRequest(String curAfid) {
        afid = curAfid;
    }

    @Override
    public Map buildParams() {
        boolean isInitCalled = AnalysisController.getInstance().isInitialized();
        if (!isInitCalled) {
            LogUtil.error(" please call setAFid after initializing TASDK");
            return null;
        }
        addAbTestParam();
        // Only send the afid when it differs from the stored one; it is stored once a send succeeds
        if (isAfidChanged(afid)) {
            putParam(AFID_PARAM, afid);
        }
        putParam(PID_PARAM, AnalysisController.getInstance().getSdkConfig().productId);
        return params;
    }

    /**
     * Null or empty input gives false, so an empty afid is never added. Otherwise the result is
     * true when nothing is stored or the stored value differs. For example, stored "x" and current
     * "x" give false, and only pid goes out.
     */
    private boolean isAfidChanged(String curAfid) {
        boolean empty = TextUtils.isEmpty(curAfid);
        if (!empty) {
            String storedAfid = ContextUtils.getString(ParamKeys.AFID_KEY);
            return storedAfid == null || !storedAfid.equals(curAfid);
        }
        return false;
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getAfidUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean canRetry() {
        return (getRetryCount() < 3) && AnalysisController.getInstance().canSend();
    }
}
