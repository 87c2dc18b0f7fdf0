/*
 * Sends app log entries to the platform's log endpoints, either one entry at a time or as a JSON
 * batch. Each request starts from createReportParam's device, app and optional user fields, then
 * adds the entry data. The whole map is signed with HmacSHA256Util using the app secret from
 * ZSDataCache, copied into a JSONObject and posted through ZSHttpUtil. The response listener turns
 * the body's "success" and "code" fields into the caller's onSuccess or onFailed. Signing
 * exceptions are only printed, so in that case nothing is posted and the callback is not called.
 */
package com.solratec.zscommon;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solratec.constants.ZSCodeConstants;
import com.solratec.common.ZSVersions;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.UserBean;
import com.solratec.model.ZSReportLogBatchItemDto;
import com.solratec.network.ZSHttpUtil;
import com.solratec.opencore.ZSApplication;
import com.solratec.util.DeviceUtil;
import com.solratec.util.HmacSHA256Util;
import com.solratec.util.IPUtil;
import com.solratec.util.URLUtil;
import com.solratec.zslog.ZSActionType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app日志上报管理类
 */
public class ZSLogReportManager {
    /**
     * 平台日志上报
     * @param businessType 业务类型
     * @param level        日志等级
     * @param message      日志内容
     * @param callBack
     */
    public static void reportPlatform(int businessType, int level, String message, final IZSOpenListenter callBack, ZSActionType actionType) {
        // Only the checked exceptions thrown by signing are caught below; each is printed, and
        // neither the post nor the callback happens.
        try {
            Map<String, Object> params = createReportParam(actionType);
            params.put("businessType", businessType);
            params.put("level", level+"");
            params.put("message", message);
            // clientTime is whole seconds taken as an int before becoming a string; for example
            // 1,234,567,890 ms gives "1234567".
            params.put("clientTime", (int) (System.currentTimeMillis() / 1000) + "");
            // The signature covers every field put so far, so a new field must be added before
            // this line to be signed; "signature" itself is added only afterwards.
            String sign = HmacSHA256Util.SignDesposit(params, ZSDataCache.getInstance().getAppScret(), actionType);
            params.put("signature", sign);

            // A body without "success" counts as success, because the default is true. An explicit
            // false is passed to onFailed with the body's "code", or 0 if absent; a body that is not
            // JSON with 2050019.
            IZSHttpListenter httpListener = new IZSHttpListenter(22) {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean devResultState = jsonObject.optBoolean("success", true);
                        if(!devResultState) {
                            int state = jsonObject.optInt("code");
                            // Calls this listener's own onFailed, which forwards the code to
                            // callBack when one is given.
                            onFailed(state);
                        }

                        else if (callBack != null) {
                            callBack.onSuccess("平台日志上报成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is reported as ERR_EXCEPTION_FAIL.
                        onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                    }
                }

                @Override
                public void onFailed(int state) {
                    if (callBack != null) {
                        callBack.onFailed(state);
                    }
                }

            };

            // Each entry is copied into a JSONObject so the posted body is JSON text; a put that
            // throws is printed and that key is simply left out.
            JSONObject paramsObj = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    paramsObj.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The response reaches httpListener above; the call itself returns nothing to this
            // method.
            ZSHttpUtil.post(URLUtil.getUrlLogPlatform(), paramsObj.toString(), httpListener, actionType);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }


    /**
     * 批量平台日志上报
     * @param itemDtos
     * @param callBack
     */
    public static void batchReportPlatform(List<ZSReportLogBatchItemDto> itemDtos, final IZSOpenListenter callBack, ZSActionType actionType) {
        try {
            Map<String, Object> params = createReportParam(actionType);

            // The whole list becomes one JSON string in the single "data" field, so the signature
            // covers the serialized text rather than each item separately.
            String data = new Gson().toJson(itemDtos);
            params.put("data", data);

            String sign = HmacSHA256Util.SignDesposit(params, ZSDataCache.getInstance().getAppScret(), actionType);
            params.put("signature", sign);

            // Response handling matches reportPlatform: a missing "success" counts as true, an
            // explicit false passes "code" (0 if absent) to onFailed, and a body that is not JSON
            // gives ERR_EXCEPTION_FAIL.
            IZSHttpListenter httpListener = new IZSHttpListenter(22) {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean devResultState = jsonObject.optBoolean("success", true);
                        if (!devResultState) {
                            int state = jsonObject.optInt("code");
                            onFailed(state);
                        } else if (callBack != null) {
                            callBack.onSuccess("平台日志批量上报成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                    }
                }

                @Override
                public void onFailed(int state) {
                    if (callBack != null) {
                        callBack.onFailed(state);
                    }
                }

            };

            // Same copy as in reportPlatform: the signed map becomes the JSON body, and keys whose
            // put throws are dropped.
            JSONObject paramsObj = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    paramsObj.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Posts to the batch endpoint; otherwise the flow matches the single-entry report.
            ZSHttpUtil.post(URLUtil.getUrlBatchLogPlatform(),paramsObj.toString(), httpListener, actionType);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建平台日志上传参数
     * @return
     */
    private static Map<String, Object> createReportParam(ZSActionType actionType) {

        // Field map shared by both report methods; the callers add their own fields and the
        // signature on top of it.
        Map<String, Object> params = new HashMap<String, Object>();

        // User fields are sent only while logged in. nickname is "" when the open id is empty or
        // no stored account matches it.
        if (ZSDataCache.getInstance().isLoginStatus()) {
            String openId =ZSDataCache.getInstance().getLoginOpenId();
            params.put("openId", openId);//用户Id

            UserBean account = !TextUtils.isEmpty(openId) ? ZSUserBeanMgr.getInstance().getAccount(openId) : null;
            String nickName = account != null ? account.getNickName() : "";
            params.put("nickname", nickName);//用户昵称
        }

        params.put("ip", IPUtil.getIp());//客户端IP
        params.put("machineSerial", DeviceUtil.getDeviceIdentifier(actionType));//序列号
        params.put("networdState", DeviceUtil.getNetworkType()+ "");//网络状态
        params.put("wifiName", DeviceUtil.getWifiName());//wifi名称
        params.put("terminalType", "1");//终端类型
        params.put("machineType", DeviceUtil.getPhoneModel());//机型
        // systemType joins "Android " with the version string from DeviceUtil.
        params.put("systemType", "Android " + DeviceUtil.getSystemVersion());//操作系统
        params.put("packageName", ZSApplication.getApplication().getPackageName());//应用程序包名
        // The version code is turned into a string like the other numeric fields.
        params.put("appVersion", DeviceUtil.getAppVersionCode(actionType) + "");//应用程序版本号
        params.put("sdkVersion", ZSVersions.getInstance().getSdkVersion());//SDK版本号
        params.put("packageNo", ZSDataCache.getInstance().getPackageCode());//分包标识
        return params;
    }
}
