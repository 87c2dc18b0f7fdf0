/*
 * Builds the device and package fields sent with registration and login requests, once as a
 * JSONObject and once as a map. Both read the same values from ZSDataCache, IPUtil and DeviceUtil.
 * The map adds scope and isDeviceLogin. The JSON keeps terminalType and networkState as numbers,
 * while the map stores them as strings. actionType is only passed on to the DeviceUtil calls that
 * take it.
 */
package com.solratec.zscommon;

import com.solratec.util.DeviceUtil;
import com.solratec.util.IPUtil;
import com.solratec.zslog.ZSActionType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParams {
    public static JSONObject getRegistParams(ZSActionType actionType) throws JSONException {
        JSONObject jsonObject =  new JSONObject();
        // channelNo is derived from the package code by dropping its last three characters, so
        // both are empty until a package code is set in ZSDataCache.
        jsonObject.put("channelNo", ZSDataCache.getInstance().getChannelCode());
        jsonObject.put("packageNo", ZSDataCache.getInstance().getPackageCode());
        jsonObject.put("ip", IPUtil.getIp());
        jsonObject.put("machineCode", DeviceUtil.getDeviceIdentifier(actionType));
        jsonObject.put("appId", ZSDataCache.getInstance().getAppKey());
        jsonObject.put("terminalType", 1);
        jsonObject.put("osVersion", DeviceUtil.getSystemVersion());
        jsonObject.put("machineModel", DeviceUtil.getPhoneModel());
        jsonObject.put("networkState", DeviceUtil.getNetworkType());
        jsonObject.put("wifiName", DeviceUtil.getWifiName());
        jsonObject.put("screenSize", DeviceUtil.getScreenSize(actionType));
        jsonObject.put("gaId", DeviceUtil.getGaid());
        jsonObject.put("drmid", DeviceUtil.getDRMId());
        return jsonObject;
    }

    public static HashMap<String, Object> getLoginMaps(ZSActionType actionType){
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("channelNo", ZSDataCache.getInstance().getChannelCode());
        maps.put("packageNo", ZSDataCache.getInstance().getPackageCode());
        maps.put("ip", IPUtil.getIp());
        maps.put("machineCode", DeviceUtil.getDeviceIdentifier(actionType));
        maps.put("appId", ZSDataCache.getInstance().getAppKey());
        // Here terminalType is the string "1", while getRegistParams puts the integer 1.
        maps.put("terminalType", 1 + "");
        maps.put("osVersion", DeviceUtil.getSystemVersion());
        maps.put("machineModel", DeviceUtil.getPhoneModel());
        maps.put("networkState", DeviceUtil.getNetworkType()+"");
        maps.put("wifiName", DeviceUtil.getWifiName());
        // One space-separated string lists every scope the login requests.
        maps.put("scope", "packageapi gateway pushapi "
                + "redeemmallapi datareportapi offline_access playerapi advertiseapi merchantapi commonapi");
        maps.put("screenSize", DeviceUtil.getScreenSize(actionType));
        maps.put("gaId", DeviceUtil.getGaid());
        // A Boolean rather than a string, so the map mixes value types.
        maps.put("isDeviceLogin", false);
        maps.put("drmid", DeviceUtil.getDRMId());
        return maps;
    }
}
