/*
 * Points the shared request flow at the A/B test endpoint. It fills the inherited params map from
 * the device request parameters, asks for the basic-auth header, and supplies the URL and user
 * agent.
 */
package com.zaltavik.analysis.basicdata.abtest;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.utils.DeviceInfo;

import java.util.Map;

public class AbTestInfoTask extends HttpRequestTask {
    @Override
    public Map buildParams() {
        // Each base entry goes through putParam, so an entry with an empty key or a null value is
        // dropped, and the inherited params map itself is returned.
        Map<String, String> baseParams = DeviceInfo.buildRequestParams(AnalysisController.getInstance().getContext());
        for (Map.Entry<String, String> entry : baseParams.entrySet()) {
            putParam(entry.getKey(), entry.getValue());
        }
        return params;
    }

    @Override
    public boolean allowEmptyParams() {
        return false;
    }

    @Override
    public boolean useBasicAuth() { return true; }

    @Override
    public String getUrl() {
        return UrlConfig.getAbTestUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // The retry count starts at 0 and rises before each rerun, so counts 0, 1 and 2 allow a
        // retry: at most three retries after the first attempt.
        return getRetryCount() < 3 && AnalysisController.getInstance().canSend();
    }
}
