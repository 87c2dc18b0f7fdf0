/*
 * Asks the server which ad network and placement code to use for one ad request, writes both into
 * the ZSAdReq, and then passes the request to the advert plugin's show. getAdMsg fails fast
 * through the callback when the user is not logged in or there are no candidate networks.
 * Otherwise it builds a GET URL from fixed parameters plus one repeated advertiseIdentities
 * parameter per candidate. The adReq field links the call to the asynchronous success handler,
 * which reads it back after the reply arrives.
 */
package com.solratec.plugin.advert;

import android.os.Build;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.network.ZSHttpUtil;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZSADHttp {
    static String Tag = "ZSADHttp";
    /**
     * Kept so the asynchronous success handler writes the server's answer into the same request
     * object the caller passed in; sendGetData creates a new ZSADHttp for each request.
     */
    private ZSAdReq adReq;

    public void getAdMsg(final IZSOpenListenter callback, ZSAdReq adReq, List<String> advertiseIdentities, final ZSActionType actionType) {
        if (!ZSDataCache.getInstance().isLoginStatus()) {
            callback.onFailed(ZSCodeConstants.ERR_UNLOGIN);
            return;
        }
        // An empty candidate list ends the call before any network request and reports
        // ERR_SHOW_ADVERT_FAIL.
        if (advertiseIdentities.size() == 0) {
            ZSLog.info(Tag, actionType, "广告插件数量为0");
            callback.onFailed(ZSCodeConstants.ERR_SHOW_ADVERT_FAIL);
            return;
        }
        this.adReq = adReq;
        String url = URLUtil.getUrlADMsg();
        HashMap<String, Object> mParams = new HashMap<>();
        mParams.put("system", "1");
        mParams.put("systemVersion", Build.VERSION.SDK_INT + "");
        mParams.put("packageNo", ZSDataCache.getInstance().getPackageCode());  //包编号
        mParams.put("advertisePlaceIdentifying", adReq.getADType());
        url = ZSPluginAdvert.getParamUrl(url, mParams);
        // Each candidate becomes its own repeated query parameter, e.g. [toutiaopartner,
        // admobpartner] adds
        // "&advertiseIdentities=toutiaopartner&advertiseIdentities=admobpartner"; the leading "&"
        // works because getParamUrl has already added "?" and the non-empty mParams.
        for (int i = 0; i < advertiseIdentities.size(); i++) {
            url += "&advertiseIdentities=" + advertiseIdentities.get(i);
        }
        ZSHttpUtil.get(url, new IZSHttpListenter(12, callback) {
            @Override
            public void doSuccessCall(JSONObject json) {
                // optString yields "" when "data" is missing, and new JSONObject("") then throws
                // JSONException, which is reported as ERR_EXCEPTION_FAIL through mCallBack,
                // inherited from IZSHttpListenter.
                String data = json.optString("data");
                ZSLog.info(Tag, getActionType(),"获取广告配置结果：" + data);
                try {
                    JSONObject resultData = new JSONObject(data);
                    String identity = resultData.optString("identity");
                    String advertisePlaceCode = resultData.optString("advertisePlaceCode");
                    ZSADHttp.this.adReq.setAdvertisePlaceCode(advertisePlaceCode);
                    ZSADHttp.this.adReq.setIdentity(identity);
                    ZSLog.info(Tag, getActionType(),"获取广告配置成功");
                    ZSLog.info(Tag, getActionType(),"广告商：" + identity);
                    ZSLog.info(Tag, getActionType(),"广告位ID：" + advertisePlaceCode);
                    ZSPlugin.getInstance().getPluginAdvert().show(ZSADHttp.this.adReq);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallBack.onFailed(ZSCodeConstants.ERR_EXCEPTION_FAIL);
                }
            }
        }, actionType);
    }
}
