/*
 * Implements the channel whose own actions are mostly fixed answers. Init reports success at once.
 * Login always fails with ERR_PARAMETER_ABNORMAL, switching account fails with
 * ERR_NOT_SUPPORT_FUNCTION, and exit succeeds with an empty string. Logout and payment are handed
 * to ZSController and ZSPay, together with the listeners the base class holds.
 */
package com.solratec.zschannel.official;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSListener;
import com.solratec.model.ZSPayInfoV;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zschannel.ZSChannel;
import com.solratec.zslog.ZSActionType;
import com.solratec.zsopensdk.ZSController;
import com.solratec.zsopensdk.ZSPay;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自有渠道
 */
public class ZSChannelOfficial extends ZSChannel {

    public ZSChannelOfficial(String strChannelName) {
        super(strChannelName);
    }


    @Override
    public boolean init(Activity activity, HashMap<String, Object> map, IZSListener listener) {
        super.init(activity, map, listener);
        // Success is reported synchronously right after the base init, with no further setup done
        // by this channel.
        mInitCallbackListener.onSuccess();
        return true;
    }

    @Override
    protected void setBusiness() {

    }

    @Override
    protected String getVersion() {
        return "2.00.01";
    }

    @Override
    public boolean initApplication(Application app, JSONObject optionObj) {
        return true;
    }

    @Override
    public void doLogin(Bundle mBundle) {
        // No login flow exists here, so every call fails immediately without logging.
        m_loginCallBackListener.onFailed(ZSCodeConstants.ERR_PARAMETER_ABNORMAL);
    }

    @Override
    public void doLogout() {
        LOGI("doLogout", ZSActionType.doLogout);
        ZSController.getInstance().doLogout(m_logoutCallBackLister);
    }

    @Override
    public void doSwitchAccount() {
        LOGI("doSwitchAccount", ZSActionType.doSwitchAccount);
        m_switchCallBackListener.onFailed(ZSCodeConstants.ERR_NOT_SUPPORT_FUNCTION);
    }

    @Override
    public void doExit() {
        m_exitCallBackLister.onSuccess("");
    }

    @Override
    public void doPay(ZSPayInfo payInfo) {
        LOGI("doPay", ZSActionType.doPay);

        // The generic pay info is converted to the ZSPay model first, because only that model
        // carries the flag set next.
        ZSPayInfoV paymentInfo = ZSPay.transformationPayinfo(payInfo);
        paymentInfo.setIsPloy(1);
        ZSPay.pay(paymentInfo, m_payCallBackListener);
    }


}
