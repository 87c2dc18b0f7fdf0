/*
 * Wraps the AppsFlyer SDK as a plugin reached by name through callFunction, including from the
 * analysis plugin. initApplication reads the dev key and clears mInitSuccess, and initActivity
 * starts the SDK only when a key is present, then sets the flag. setCustomerUserId,
 * getAppsFlyerUID and logEvent are gated by isOpen. They therefore do nothing, or return "", until
 * initActivity has run after initApplication.
 */
package com.solratec.plugin.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.solratec.plugin.BasePlugModel;
import com.solratec.util.DeviceUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;

import java.util.Map;

import org.json.JSONObject;

public class ZSPluginModelAppsflyer extends BasePlugModel {

    /**
     * Stays "" when the plugin data lacks "devkey", and initActivity then skips SDK startup
     * entirely.
     */
    private String mDevKey = "";
    /**
     * Set true only at the end of a successful initActivity, and cleared again by initApplication.
     */
    private boolean mInitSuccess = false;

    public ZSPluginModelAppsflyer(String pluginName) {
        super(pluginName);
    }

    @Override
    protected void setFunctionMap() {
        functionMap.put("setCustomerUserId", new Class[]{String.class});
        functionMap.put("logEvent", new Class[]{String.class, Map.class});
        // Takes an Activity because the analysis plugin passes its own Activity as the single
        // parameter.
        functionMap.put("getAppsFlyerUID", new Class[]{Activity.class});
    }


    @Override
    protected void parseData(JSONObject plugData) {
        mDevKey = plugData.optString("devkey");
        logi("devkey is: " + (TextUtils.isEmpty(mDevKey) ? "empty" : "set"));
    }

    @Override
    public void initActivity(Activity aty) {
        mActivity = aty;

        // Returning here leaves mInitSuccess false, so every gated method stays a no-op.
        if (TextUtils.isEmpty(mDevKey)) return;
        // All four callbacks only write to logcat; no attribution data is kept.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // Device identifiers and OAID collection are configured between init and start, so they
        // are set before start runs.
        AppsFlyerLib.getInstance().init(mDevKey, conversionListener, mActivity.getApplicationContext());
        AppsFlyerLib.getInstance().setImeiData(DeviceUtil.getDeviceIMEI(ZSActionType.initActivity));
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtil.getAndroidId(ZSActionType.initActivity));
        AppsFlyerLib.getInstance().setCollectOaid(true);
        AppsFlyerLib.getInstance().start(mActivity);

        AppsFlyerLib.getInstance().setDebugLog(ZSDataCache.getInstance().isDebugMode());
        mInitSuccess = true;
    }

    @Override
    public void initApplication(Application application, JSONObject plugData) {
        parseData(plugData);
        // Re-running application setup clears readiness until initActivity starts the SDK again.
        mInitSuccess = false;
    }

    private boolean isOpen() {

        if (!mInitSuccess) {
            logi("init fail, you can`t do this");
            return false;
        }
        return true;
    }

    public void setCustomerUserId(String uId) {
        if (!isOpen()) return;
        logi("setCustomerUserId : " + uId);
        AppsFlyerLib.getInstance().setCustomerUserId(uId);
    }

    public String getAppsFlyerUID(Activity activity) {
        // An empty string means not ready, which the analysis plugin's isEmpty check treats as no
        // id.
        if (!isOpen()) return "";
        logi("getAppsFlyerUID  ");
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
    }

    public void logEvent(final String eventName, final Map<String, Object> eventValue) {
        if (!isOpen()) return;
        // A null eventValue throws here before the event reaches the SDK.
        logi("logEvent : " + eventName + eventValue.toString());
        // The name and map are final so the listener can log them; success and error are only
        // logged.
        AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logi("onSuccess:" + eventName + " " + eventValue.toString());
            }

            @Override
            public void onError(int i, String s) {
                logi("onError:" + eventName + " " + eventValue.toString());
            }
        });
    }


    @Override
    public Object callFunction(String functionName, Object... params) {
        return callFunctionEX(functionName, params);
    }


}
