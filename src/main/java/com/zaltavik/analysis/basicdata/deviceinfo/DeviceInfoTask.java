/*
 * Gathers device, app and SDK identifiers into the inherited extraParams map for the device-info
 * endpoint. When the map is empty, getParams fills it fully: identifiers go in as separate
 * parameters, and a JSON object of device details plus the session id is encoded by PayloadCodec
 * into one payload parameter. The device details are left out when the SDK config disables access
 * to privacy info. When the map is not empty, only the device id is fetched again, and only if it
 * is null or equals "__". shouldRetry allows retries while the retry count is below 6 and the
 * controller can send.
 */
package com.zaltavik.analysis.basicdata.deviceinfo;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.report.UrlConfig;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.codec.PayloadCodec;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoTask extends HttpFetcher {
    @Override
    public Map getParams() {
        // extraParams acts as a cache: once it is non-empty, the full collection is skipped and
        // the first call's values, including the session id and payload, are reused.
        if (extraParams.isEmpty()) {
            // A failed presence check is only logged; collection continues anyway.
            if (!ParamKeys.checkValuesPresent()) {
                LogUtil.debug("freshValues failed, exist empty values.");
            }
            Context context = AnalysisController.getInstance().getContext();

            String deviceId = DeviceUtils.getDeviceId(context);
            addParam(ParamKeys.DEVICE_ID, deviceId);
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("====> xxx, deviceid:" + deviceId);
                LogUtil.debug("====> xxx, deviceid:" + deviceId);
            }
            String macAddress = DeviceUtils.getMacAddress(context);
            addParam(ParamKeys.MAC_ADDRESS, macAddress);

            // ContextUtils is initialised with the controller's context, if it is not ready, ahead
            // of the getOpenId call.
            if (!ContextUtils.isReady()) {
                ContextUtils.initContext(context);
            }
            String openId = DeviceUtils.getOpenId();
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("====> xxx, openid:" + openId);
                LogUtil.debug("====> xxx, openid:" + openId);
            }
            addParam(ParamKeys.OPEN_ID, openId);

            addParam(ParamKeys.SDK_ID, String.valueOf(ALYSDKConstant.VERSION_CODE));

            String channel = AnalysisController.getInstance().getSdkConfig().channelId;
            // The configured channel is passed with the product id to getChannelOrDefault, and the
            // result replaces it.
            channel = DeviceUtils.getChannelOrDefault(AnalysisController.getInstance().getSdkConfig().productId,
                    channel);
            addParam(ParamKeys.CHANNEL, channel);

            int versionCode = AnalysisController.getInstance().getSdkConfig().versionCode;
            addParam(ParamKeys.VERSION_CODE, String.valueOf(versionCode));

            String appKey = DeviceUtils.getAppKey(context);
            addParam(ParamKeys.APP_KEY, appKey);

            String pid = AnalysisController.getInstance().getSdkConfig().productId;
            addParam(ParamKeys.PID, pid);

            String gaid = DeviceUtils.getGaid(context);
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("====> xxx, gaid:" + gaid);
                LogUtil.debug("====> xxx, gaid:" + gaid);
                LogUtil.debug("====> xxx, disable:" + AnalysisController.getInstance().getSdkConfig().disableAccessPrivacyInfo);
                LogUtil.debug("====> xxx, disable:" + AnalysisController.getInstance().getSdkConfig().disableAccessPrivacyInfo);
            }
            String drmId = DeviceInfo.getDrmId();
            addParam("drmid", drmId);
            // GAID is added only when it is non-empty, unlike drmid, which is always added.
            if (!TextUtils.isEmpty(gaid)) {
                addParam(ParamKeys.GAID, gaid);
            }

            try {
                JSONObject jsonObject = new JSONObject();
                // With privacy access disabled, the JSON holds only the session id.
                if (!AnalysisController.getInstance().getSdkConfig().disableAccessPrivacyInfo) {
                    jsonObject.put(ParamKeys.BRAND, DeviceInfo.getBrand());
                    jsonObject.put(ParamKeys.MODEL, DeviceInfo.getDeviceModel());
                    jsonObject.put(ParamKeys.SIM_OPERATOR, DeviceUtils.getSimOperator(context));
                    jsonObject.put(ParamKeys.NETWORK_TYPE, DeviceUtils.getNetworkType(context));

                    jsonObject.put(ParamKeys.CPU_ABI, DeviceInfo.getCpuAbi());
                    // Concatenating with "" turns each value into a string, so a null object
                    // becomes the text "null".
                    jsonObject.put(ParamKeys.SDK_VERSION, "" + DeviceInfo.getSdkVersion());
                    jsonObject.put(ParamKeys.VERSION_CODE_INFO, "" + DeviceInfo.getVersionCode(context));
                    jsonObject.put(ParamKeys.VERSION_NAME, "" + DeviceInfo.getVersionName(context));
                    jsonObject.put(ParamKeys.USER_AGENT, DeviceInfo.getUserAgent(context));

                    jsonObject.put(ParamKeys.LOCALE, "" + DeviceInfo.getLocale());
                    jsonObject.put(ParamKeys.CARRIER, "" + DeviceInfo.getCarrierName(context));
                    jsonObject.put(ParamKeys.TIMEZONE, "" + DeviceInfo.getTimeZoneId());
                    jsonObject.put(ParamKeys.OS_VERSION, "" + DeviceInfo.getOsVersion());
                    jsonObject.put(ParamKeys.SERIAL, "" + DeviceInfo.getSerialNumber());

                    jsonObject.put(ParamKeys.FREE_STORAGE, "" + DeviceUtils.getFreeStorage(context));
                    jsonObject.put(ParamKeys.TOTAL_STORAGE, "" + DeviceInfo.getTotalExternalStorage());

                    jsonObject.put(ParamKeys.KERNEL_VERSION, "" + DeviceInfo.getKernelVersion());
                    jsonObject.put(ParamKeys.SCREEN_DENSITY, "" + DeviceInfo.getDensity(context));
                    jsonObject.put(ParamKeys.BATTERY_LEVEL, "" + DeviceInfo.getBatteryLevel(context));

                }

                jsonObject.put(ParamKeys.SESSION_ID, DeviceUtils.getSessionId());

                String json = jsonObject.toString();
                // If encoding or any put throws, the payload parameter is left out and the
                // identifiers added above are still returned.
                json = PayloadCodec.encode(json);
                addParam(ParamKeys.PAYLOAD, json);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // Later calls refresh only the device id; every other cached value is kept as first
            // collected.
            Object deviceId = extraParams.get(ParamKeys.DEVICE_ID);
            if (deviceId == null || "__".equals(deviceId)) {
                // 标识为空或者异常时需要再取
                Context context = AnalysisController.getInstance().getContext();
                String newDeviceId = DeviceUtils.getDeviceId(context);
                addParam(ParamKeys.DEVICE_ID, newDeviceId);
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("====> xxx, deviceid:" + newDeviceId);
                    LogUtil.debug("====> xxx, deviceid:" + newDeviceId);
                }
            }
        }

        return extraParams;
    }

    @Override
    public boolean allowsNullParams() {
        return false;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getDeviceInfoUrl();
    }

    @Override
    public String getUserAgent() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        return getRetryCount() < 6 && AnalysisController.getInstance().canSend();
    }
}
