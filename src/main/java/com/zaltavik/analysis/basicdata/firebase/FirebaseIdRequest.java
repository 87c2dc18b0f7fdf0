/*
 * Sends a Firebase id, together with the A/B value and the product id, through BaseRequest once
 * the controller is initialized.
 */
package com.zaltavik.analysis.basicdata.firebase;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.LogUtil;

import java.util.Map;

public class FirebaseIdRequest   extends BaseRequest {

    private static String TOKEN_KEY = "token";
    private static String PID_KEY = "pid";
    private static String firebaseIdKey = "firebaseId";
    private String firebaseId = "";
    private String firebaseIdName = "firebaseId";

    public FirebaseIdRequest(String firebaseId){
        this.firebaseId = firebaseId;
    }

    @Override
    public Map buildParams() {
        // Before initialization null is returned, which makes BaseRequest end the task without
        // calling the listener; the error log tells the caller to set the id after init.
        boolean isInitCalled = AnalysisController.getInstance().isInitialized();
        if (!isInitCalled) {
            LogUtil.error(" please call setFirebaseId after initializing TASDK");
            return null;
        }
        addAbParam();
        addParam(firebaseIdKey, firebaseId);
        addParam(PID_KEY, AnalysisController.getInstance().getSdkConfig().productId);
        // Returns the shared params map itself, so the device id and token that GetterTask adds
        // later are part of the sent request.
        return params;
    }

    private boolean checkFirebaseId(String curFirebaseid) {
        return false;
    }

    @Override
    public boolean allowsEmptyParams() {
        return false;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getFirebaseUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean canRetry() {
        return this.getRetryCount() < 3 && AnalysisController.getInstance().canSend();
    }
}
