/*
 * Connects the plugin framework to the ALYAnalysis analytics SDK. initApplication reads productId
 * and channelId and starts the SDK, and only the SDK's success callback sets mInitSuccess. Until
 * that flag is set, isOpen makes reportLogin, reportPay and the log and count methods return
 * silently. initActivity swaps identifiers with the "appsflyer" plugin through ZSPlugin when that
 * plugin offers the needed functions. reportLogin stores the player id that reportPay later sends,
 * and it starts duration reporting, while onPause and onResume forward the app lifecycle to
 * DurationReport.
 */
package com.solratec.plugin.analysis;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;
import com.solratec.plugin.BasePlugModel;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.DeviceUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;

import java.util.Map;

import org.json.JSONObject;

public class PluginModelAnalysis extends BasePlugModel {

    /**
     * Holds the map last passed to setConversionData; it is replaced on each call, not merged.
     */
    private Map<String, Object> mConversionData;

    /**
     * Filled from ALYAnalysis in initActivity, and passed to the "appsflyer" plugin as its
     * customer user id only when non-empty.
     */
    private String mOpenId;
    private String mProductId;
    private String mChannelId;
    /**
     * Becomes true only in the SDK init onSuccess callback. It stays false when productId or
     * channelId is empty or when init fails.
     */
    private boolean mInitSuccess = false;
    /**
     * Starts as "" and is set only by reportLogin, so a reportPay before any login sends an empty
     * player id.
     */
    private String mPlayerId = "";

    public PluginModelAnalysis(String pluginName) {
        super(pluginName);
    }

    /**
     * Each name maps to the parameter types of the public method it reaches through callFunction,
     * so a list must match its method's signature, e.g. reportLogin takes two Strings.
     */
    @Override
    protected void setFunctionMap() {
        functionMap.put("reportLogin", new Class[]{String.class, String.class});
        functionMap.put("reportPay", new Class[]{String.class, String.class});
        functionMap.put("setCustomerId", new Class[]{});
        functionMap.put("getToken", new Class[]{});
        functionMap.put("logEvent", new Class[]{String.class});
        functionMap.put("logEventSingle", new Class[]{String.class, String.class});
        functionMap.put("logEventParam", new Class[]{String.class, Map.class});
        functionMap.put("count", new Class[]{String.class});
    }

    @Override
    protected void parseData(JSONObject plugData) {
        // optString gives "" for a missing key, and initApplication treats "" as a reason to skip
        // SDK init.
        mProductId = plugData.optString("productId");
        mChannelId = plugData.optString("channelId");
        logi("mProductId is: " + mProductId);
        logi("mChannelId is: " + mChannelId);
    }

    @Override
    public void initActivity(Activity aty) {
        mActivity = aty;
        // The AppsFlyer id is fetched only if that plugin exposes getAppsFlyerUID. That plugin
        // returns "" until its own initActivity has started its SDK, and the empty check below
        // then skips setAFId.
        if (ZSPlugin.getInstance().isSupportPluginFunction("appsflyer", "getAppsFlyerUID")) {
            try {
                Object[] para = new Object[]{mActivity};
                String afId = (String) ZSPlugin.getInstance().callFunction("appsflyer", "getAppsFlyerUID", para);
                if (!TextUtils.isEmpty(afId)) {
                    logi("getAppsFlyerUID  afid is: " + afId);
                    ALYAnalysis.setAFId(afId);
                }
            } catch (Exception e) {
                logi("getAppsFlyerUID:" + e.getMessage());
                e.printStackTrace();
            }
        }

        // The openid is stored even when empty, but it is forwarded to the "appsflyer" plugin only
        // when non-empty.
        String openId = ALYAnalysis.getOpenId(mActivity);
        mOpenId = openId;
        if (!TextUtils.isEmpty(openId)) {
            logi("ALYAnalysis  openid is: " + openId);
            if (ZSPlugin.getInstance().isSupportPluginFunction("appsflyer", "setCustomerUserId")) {
                try {
                    Object[] para = new Object[]{mOpenId};
                    ZSPlugin.getInstance().callFunction("appsflyer", "setCustomerUserId", para);
                } catch (Exception e) {
                    logi("setCustomerUserId:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isOpen() {
        if (!mInitSuccess) {
            logi("init fail, you can`t do this");
            return false;
        }
        return true;
    }

    /**
     * Not gated by isOpen, so the Android ID is handed to the SDK even before init succeeds.
     */
    public void setCustomerId() {
        ALYAnalysis.setCustomerId(DeviceUtil.getAndroidId(ZSActionType.initApplication));
    }

    public void reportLogin(String openid, String accountName) {
        if (!isOpen()) return;
        mPlayerId = openid;
        logi("reportLogin:  " + mPlayerId);
        String thirdAccountToken = "";
        // A "facebook" login gets a token from the "facebook" plugin, and "guest" sends no token.
        // Any other name goes to commonLogin with a token only for "googleplay". For example,
        // "googleplay" with no googlelogin getToken calls commonLogin("googleplay", id, "").
        if ("facebook".equals(accountName)) {
            if (ZSPlugin.getInstance().isSupportPluginFunction("facebook", "getToken")) {
                Object[] para = new Object[]{};
                // This call has no try/catch as initActivity has, so an exception from the plugin
                // reaches the caller before any login is reported.
                thirdAccountToken = (String) ZSPlugin.getInstance().callFunction("facebook", "getToken", para);
            }
            // Only whether the token is present is logged, never the token itself.
            logi("thirdToken:  " + (TextUtils.isEmpty(thirdAccountToken) ? "empty" : "set"));
            ALYLogin.facebookLogin(mPlayerId, "", thirdAccountToken);
        } else if ("guest".equals(accountName)) {
            ALYLogin.guestLogin(mPlayerId);
        } else {
            if ("googleplay".equals(accountName)) {
                if (ZSPlugin.getInstance().isSupportPluginFunction("googlelogin", "getToken")) {
                    Object[] para = new Object[]{};
                    thirdAccountToken = (String) ZSPlugin.getInstance().callFunction("googlelogin", "getToken", para);
                }
            }
            ALYLogin.commonLogin(accountName, mPlayerId, thirdAccountToken);
        }
        // Starts the play duration report for this player
        initReport("", "", mPlayerId, "");
    }

    public void reportPay(String purchaseOriginalJson, String purchaseSignature) {
        if (!isOpen()) return;
        logi("reportPay mPlayerId: " + mPlayerId);
        // Raw purchase JSON and signature are forwarded unchanged, tagged with the player id from
        // the last reportLogin.
        ZFLogReport.logReport(mPlayerId, purchaseOriginalJson, purchaseSignature);
    }


    @Override
    public void initApplication(Application application, JSONObject plugData) {
        parseData(plugData);
        // Debug mode is set before the empty-id checks, so it applies even when init is skipped.
        ALYAnalysis.enalbeDebugMode(ZSDataCache.getInstance().isDebugMode());
        if (TextUtils.isEmpty(mProductId)) return;
        if (TextUtils.isEmpty(mChannelId)) return;
        // Init is asynchronous, and calls arriving before onSuccess are dropped by isOpen rather
        // than queued.
        ALYAnalysis.init(application, mProductId, mChannelId, new ALYAnalysis.TasdkinitializdListener() {
            @Override
            public void onSuccess(String userId) {
                logi("init success userId is   " + userId);
                mInitSuccess = true;
            }

            @Override
            public void onFail(String error) {
                // On failure the flag stays false, and this class never retries, so gated calls
                // remain no-ops.
                logi("init error  " + error);
            }
        });
    }

    public void logEvent(String eventName) {
        if (!isOpen()) return;
        logi("logEvent：" + eventName);
        ALYAnalysis.log(eventName);
    }

    public void logEventSingle(String eventName, String eventValue) {
        if (!isOpen()) return;
        logi("logEventSingle：" + eventName + " eventValue: " + eventValue);
        ALYAnalysis.log(eventName, eventValue);
    }

    public void logEventParam(String eventName, Map<String, String> eventValues) {
        if (!isOpen()) return;
        // Calling toString on a null map throws before the SDK is reached.
        logi("logEventParam：" + eventName + " eventValue: " + eventValues.toString());
        ALYAnalysis.log(eventName, eventValues);
    }

    public void count(String eventName) {
        if (!isOpen()) return;
        logi("count：" + eventName);
        ALYAnalysis.count(eventName);
    }

    /**
     * Its only caller here is reportLogin, which passes empty server name, zone and ggId strings
     * with the player id.
     */
    private void initReport(String severName, String serverZone, String uId, String ggId) {
        if (!isOpen()) return;
        logi("initReport uId：" + uId);
        DurationReport.initReport(severName, serverZone, uId, ggId);
    }

    public void setConversionData(Map<String, Object> data) {
        logi("setConversionData ");
        mConversionData = data;
    }

    private void getConversionData(Map<String, Object> data) {
        if (!isOpen()) return;
        // Results are only logged; nothing is stored from either callback.
        ALYAnalysis.getConversionData(data, new AFConversionDataResultListener() {

            @Override
            public void onSuccess(String message) {
                logi("getConversionData onSuccess: " + message);
            }

            @Override
            public void onFail(String message) {
                logi("getConversionData onFail: " + message);
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        // Pause and resume are forwarded without the isOpen check, so they run even when init
        // never succeeded.
        DurationReport.onAppPause();
    }

    @Override
    public void onResume(Activity activity) {
        DurationReport.onAppResume();
    }

    @Override
    public Object callFunction(String functionName, Object... params) {
        return callFunctionEX(functionName, params);
    }
}
