/*
 * Holds login, account and ad-report switches parsed from a server configuration JSON into static
 * fields. parse reads the login modes, two account switches, the log level and a list of ad-report
 * entries keyed by configType. It then schedules ZSLogTaskReporter with 5 * 60 * 1000L. Until
 * parse runs, the getters return the defaults declared here. A nested config that is missing keeps
 * the current values, while one that is present sets any key it lacks to false.
 */
package com.solratec.zscommon;

import android.text.TextUtils;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLogTaskReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取配置
 *  AllowedVisitorsLogin： 游客登录
 *  AllowedAccountsLogin：账号登录
 *  AllowedMobilesLogin：手机登录
 *  AllowedWechatsLogin：微信登录
 *  AllowedApplesLogin： Apple登录
 */
public class ZSLoginConfigCache {
    private static Boolean AllowedVisitorsLogin = true;
    private static Boolean AllowedAccountsLogin = true;
    private static Boolean AllowedMobilesLogin = true;
    private static Boolean AllowedWechatsLogin = true;
    private static Boolean AllowedApplesLogin = false;

    private static Boolean RealNameAuthenticationSwitch = false; // 实名认证开关
    private static Boolean AppIDAccountCancellationSwitch = false; // 账号注销开关

    /**
     * Public and never changed here; LogLevel starts at the same 10000.
     */
    public static int defaultLogLevel = 10000;
    private static int LogLevel = 10000;

    /**
     * Keyed by configType; a later entry with the same type replaces an earlier one, and entries
     * persist across repeated parse calls.
     */
    private static Map<Integer, JSONObject> adSwitchMap = new HashMap<>();

    public static void parse(String configs, ZSActionType actionType) {
        try {
            // Only this constructor can throw here, so an unparsable configs string skips every
            // field below and the scheduling as well.
            JSONObject jsonObject = new JSONObject(configs);

            // optString yields "" when the key is absent, and parseLogin treats that as nothing to
            // apply.
            String config = jsonObject.optString("loginModeConfig");
            parseLogin(config);

            config = jsonObject.optString("productChannelSubpackageCustom");
            parseSwitches(config);

            // An absent or non-numeric logLevel sets LogLevel to 0, not back to 10000.
            LogLevel = jsonObject.optInt("logLevel");

            JSONArray array = jsonObject.optJSONArray("adverReportConfig");
            parseAd(array);
            // The reporter is scheduled again on every successful parse.
            ZSLogTaskReporter.getInstance().schedule(5 * 60 * 1000L, actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void parseAd(JSONArray array) {
        if(array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // An entry without configType is stored under key 0.
            int configType = jsonObject.optInt("configType");
            adSwitchMap.put(configType, jsonObject);
        }
    }

    /**
     * Returns false for a type that was never configured or whose "status" is absent.
     */
    public static boolean getAdSwitch(int type) {
        if(adSwitchMap.containsKey(type)) {
            JSONObject jsonObject = adSwitchMap.get(type);
            return jsonObject.optBoolean("status");
        }
        return false;
    }

    /**
     * Returns 0 for an unknown type or a missing maxAmount.
     */
    public static int getAdMaxAmount(int type) {
        if(adSwitchMap.containsKey(type)) {
            JSONObject jsonObject = adSwitchMap.get(type);
            return jsonObject.optInt("maxAmount");
        }
        return 0;
    }

    private static void parseLogin(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            // Keys missing from a present config become false here, overriding the true defaults.
            AllowedVisitorsLogin = jsonObject.optBoolean("AllowedVisitorsLogin");
            AllowedAccountsLogin = jsonObject.optBoolean("AllowedAccountsLogin");
            AllowedMobilesLogin = jsonObject.optBoolean("AllowedMobilesLogin");
            AllowedWechatsLogin = jsonObject.optBoolean("AllowedWechatsLogin");
            AllowedApplesLogin = jsonObject.optBoolean("AllowedApplesLogin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void parseSwitches(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            // Like parseLogin, a present config resets a missing switch to false.
            RealNameAuthenticationSwitch = jsonObject.optBoolean("RealNameAuthenticationSwitch");
            AppIDAccountCancellationSwitch = jsonObject.optBoolean("AppIDAccountCancellationSwitch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static Boolean getAllowedVisitorsLogin() {
        return AllowedVisitorsLogin;
    }

    public static Boolean getAllowedAccountsLogin() {
        return AllowedAccountsLogin;
    }

    public static Boolean getAllowedMobilesLogin() {
        return AllowedMobilesLogin;
    }

    public static Boolean getAllowedWechatsLogin() {
        return AllowedWechatsLogin;
    }

    public static Boolean getAllowedApplesLogin() {
        return AllowedApplesLogin;
    }

    public static Boolean getRealNameAuthenticationSwitch() {
        return RealNameAuthenticationSwitch;
    }

    public static Boolean getAppIDAccountCancellationSwitch() {
        return AppIDAccountCancellationSwitch;
    }

    public static int getLogLevel() {
        return LogLevel;
    }

    public interface ADTYPE {
        int RY = 1;
        int GDT = 2;
        int KS = 3;
        int JL = 4;
        int BD = 5;
        int AQY = 6;
        int ALHC = 7;
    }
}
