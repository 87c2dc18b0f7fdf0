/*
 * Front end for reward video, banner and interaction ads. Each show method either reuses a
 * preloaded request cached in a field or starts a server lookup. Each load method always starts a
 * lookup with onLoad set to true. The lookup in ZSADHttp fills in the network identity and
 * placement code and then calls show, which dispatches by name to the chosen network plugin's
 * "loadAd" or "show". The cached requests are replaced through the set...ReqLoad methods, and
 * passing null there asks ZSPlugin to load again. advertisercallback separately reports a reward
 * to the server with an HMAC signature.
 */
package com.solratec.plugin.advert;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.solratec.constants.ZSCodeConstants;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.listener.IZSRewardVideoListener;
import com.solratec.network.ZSHttpUtil;
import com.solratec.plugin.BasePlugModel;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.HmacSHA256Util;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZSPluginAdvert extends BasePlugModel {
    /**
     * Rebuilt by addSupportAd on every sendGetData, so it reflects which ad plugins are supported
     * at the time of each request.
     */
    private List<String> advertiseIdentities;
    /**
     * Preloaded requests, one per ad type; when one is non-null, the matching show method reuses
     * it instead of asking the server again.
     */
    private ZSAdReq mInteractionReqLoad;
    private ZSAdReq mRewardReqLoad;
    private ZSAdReq mBannerReqLoad;
    public ZSPluginAdvert(String name) {
        super(name);
    }

    @Override
    protected void setFunctionMap() {
        // Registers method names with their parameter types; showVideo's entry uses Integer.TYPE,
        // the primitive int class, to match its int rewardCount parameter.
        functionMap.put("initApplication", new Class[]{Application.class, JSONObject.class});
        functionMap.put("initActivity", new Class[]{Activity.class});
        functionMap.put("showVideo", new Class[]{String.class, Integer.TYPE, Activity.class, IZSOpenListenter.class, IZSRewardVideoListener.class});
        functionMap.put("showBanner", new Class[]{Activity.class, FrameLayout.class,IZSOpenListenter.class});
        functionMap.put("showInteraction",new Class[]{Activity.class, IZSOpenListenter.class});
        functionMap.put("loadInteraction",new Class[]{Activity.class, IZSOpenListenter.class});
        functionMap.put("loadVideo", new Class[]{Activity.class, IZSOpenListenter.class});
        functionMap.put("loadBanner", new Class[]{Activity.class, IZSOpenListenter.class});
    }


    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    public Object callFunction(String functionName, Object... args) {
        return callFunctionEX(functionName, args);
    }

    @Override
    public void initActivity(Activity activity) {
        logi("initActivity");
        mActivity = activity;
    }

    @Override
    public void initApplication(Application app, JSONObject data) {
        logi("initApplication");
    }

    /**
     * Candidates are added in a fixed order (toutiaopartner, adnetpartner, admobpartner,
     * maxpartner), and only those ZSPlugin reports as supported are added; if none are, ZSADHttp
     * reports ERR_SHOW_ADVERT_FAIL.
     */
    private void addSupportAd() {
        advertiseIdentities = new ArrayList<>();
        if (ZSPlugin.getInstance().isSupportPlugin("toutiaopartner")){
            advertiseIdentities.add("toutiaopartner");
        }

        if (ZSPlugin.getInstance().isSupportPlugin("adnetpartner")){
            advertiseIdentities.add("adnetpartner");
        }

        if (ZSPlugin.getInstance().isSupportPlugin("admobpartner")){
            advertiseIdentities.add("admobpartner");
        }

        if (ZSPlugin.getInstance().isSupportPlugin("maxpartner")){
            advertiseIdentities.add("maxpartner");
        }
    }

    /**
     * A null callback or a null activity only logs and returns, so the caller hears nothing back
     * in either case.
     */
    public void showVideo(String rewardName, int rewardCount, Activity activity, IZSOpenListenter callback, IZSRewardVideoListener rewardVideoAdListener) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (activity == null) {
            loge("context is null");
            return;
        }
        // Reuses the preloaded request and keeps its identity and placement code from the earlier
        // lookup; clearing onLoad makes show call the plugin's "show" rather than "loadAd". The
        // cached field is not cleared here.
        if(mRewardReqLoad!=null){
            mRewardReqLoad.setADType("TTRewardVideoAd");
            mRewardReqLoad.setActivity(activity);
            mRewardReqLoad.setRewardName(rewardName);
            mRewardReqLoad.setRewardCount(rewardCount);
            mRewardReqLoad.setRewardVideoAdListener(rewardVideoAdListener);
            mRewardReqLoad.setCallback(callback);
            mRewardReqLoad.setOnLoad(false);
            show(mRewardReqLoad);
        }else {
            ZSAdReq mAD = new ZSAdReq();
            mAD.setADType("TTRewardVideoAd");
            mAD.setActivity(activity);
            mAD.setRewardName(rewardName);
            mAD.setRewardCount(rewardCount);
            mAD.setRewardVideoAdListener(rewardVideoAdListener);
            mAD.setCallback(callback);
            sendGetData(mAD,ZSActionType.showVideo);
        }
    }

    public void loadVideo( Activity activity, IZSOpenListenter callback) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (activity == null) {
            loge("context is null");
            return;
        }

        // The reward name, count and listener are left unset here; showVideo fills them in when it
        // reuses this request.
        ZSAdReq mAD = new ZSAdReq();
        mAD.setADType("TTRewardVideoAd");
        mAD.setActivity(activity);
        mAD.setCallback(callback);
        mAD.setOnLoad(true);
        sendGetData(mAD,ZSActionType.showVideo);
    }

    /**
     * A non-null value is kept for showVideo to reuse; null clears the cache and asks ZSPlugin to
     * load a new reward video.
     */
    public void setRewardReqLoad(ZSAdReq mRewardReqLoad) {
        this.mRewardReqLoad = mRewardReqLoad;
        if(mRewardReqLoad==null){
            ZSPlugin.getInstance().loadAd("TTRewardVideoAd");
        }
    }

    public void setBannerReqLoad(ZSAdReq mBannerReqLoad) {
        this.mBannerReqLoad = mBannerReqLoad;
        if(mBannerReqLoad==null){
            ZSPlugin.getInstance().loadAd("BannerExpressAd");
        }
    }

    public void setInteractionReqLoad(ZSAdReq mInteractionReqLoad) {
        this.mInteractionReqLoad = mInteractionReqLoad;
        if(mInteractionReqLoad==null){
            ZSPlugin.getInstance().loadAd("InteractionExpressAd");
        }
    }

    /**
     * Unlike the video and interaction paths, a null context or container is reported to the
     * callback; the container case passes a literal code.
     */
    public void showBanner(Activity context, FrameLayout expressContainer, IZSOpenListenter callback) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (context == null) {
            loge("context is null");
            callback.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
            return;
        }
        if (expressContainer == null) {
            loge("expressContainer is null");
            callback.onFailed(2010001);
            return;
        }

        // Same reuse path as the video case: the container passed here replaces the cached one,
        // and onLoad is reset so show displays the banner.
        if(mBannerReqLoad!=null){
            mBannerReqLoad.setADType("BannerExpressAd");
            mBannerReqLoad.setActivity(context);
            mBannerReqLoad.setExpressContainer(expressContainer);
            mBannerReqLoad.setCallback(callback);
            mBannerReqLoad.setOnLoad(false);
            show(mBannerReqLoad);
        }else {
            ZSAdReq mAD = new ZSAdReq();
            mAD.setADType("BannerExpressAd");
            mAD.setActivity(context);
            mAD.setExpressContainer(expressContainer);
            mAD.setCallback(callback);
            sendGetData(mAD,ZSActionType.showBanner);
        }
    }

    /**
     * A preload has no container; showBanner supplies one when it reuses this request.
     */
    public void loadBanner(Activity context, IZSOpenListenter callback) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (context == null) {
            loge("context is null");
            callback.onFailed(ZSCodeConstants.ERR_ACTIVITY_NULL);
            return;
        }

        ZSAdReq mAD = new ZSAdReq();
        mAD.setADType("BannerExpressAd");
        mAD.setActivity(context);
        mAD.setCallback(callback);
        mAD.setOnLoad(true);
        sendGetData(mAD,ZSActionType.showBanner);
    }

    /**
     * A null activity returns without notifying the callback, as in showVideo.
     */
    public void showInteraction(Activity activity, IZSOpenListenter callback) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (activity == null) {
            loge("context is null");
            return;
        }
        if(mInteractionReqLoad!=null){
            mInteractionReqLoad.setADType("InteractionExpressAd");
            mInteractionReqLoad.setActivity(activity);
            mInteractionReqLoad.setCallback(callback);
            mInteractionReqLoad.setOnLoad(false);
            show(mInteractionReqLoad);
        }else {
            ZSAdReq mAD = new ZSAdReq();
            mAD.setADType("InteractionExpressAd");
            mAD.setActivity(activity);
            mAD.setCallback(callback);
            sendGetData(mAD, ZSActionType.showInteraction);
        }
    }

    /**
     * Same preload pattern as loadVideo, with no extra fields beyond the activity and callback.
     */
    public void loadInteraction(Activity activity, IZSOpenListenter callback) {
        if (callback == null) {
            loge("callback is null");
            return;
        }
        if (activity == null) {
            loge("context is null");
            return;
        }

        ZSAdReq mAD = new ZSAdReq();
        mAD.setADType("InteractionExpressAd");
        mAD.setActivity(activity);
        mAD.setCallback(callback);
        mAD.setOnLoad(true);
        sendGetData(mAD,ZSActionType.showInteraction);
    }

    /**
     * A new ZSADHttp is created for each request, so its adReq field is never shared between
     * requests in flight.
     */
    private void sendGetData(ZSAdReq mAD, ZSActionType actionType) {
        IZSOpenListenter callback = mAD.getCallback();
        addSupportAd();
        ZSADHttp adHttp = new ZSADHttp();
        adHttp.getAdMsg(callback, mAD ,advertiseIdentities ,actionType);
    }

    /**
     * Sends a reward report to the server. The extra string is URL-encoded once before signing;
     * e.g. packageNo "P1", identity "admobpartner" and code "123" give
     * "packageNo=P1&identity=admobpartner&advertisePlaceCode=123&isBU=false", whose & and = become
     * %26 and %3D. If that encoding throws, the unencoded extra is kept.
     */
    public void advertisercallback(String user_id,String trans_id,int reward_amount,String reward_name,String identity,String advertisePlaceCode){
        String packageNo = ZSDataCache.getInstance().getPackageCode();
        String extra = "packageNo="+packageNo+"&identity="+identity+"&advertisePlaceCode="+advertisePlaceCode+"&isBU="+false;
        try {
            extra = URLEncoder.encode(extra,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // All failures only print a stack trace, and nothing is reported to any caller.
        try {
            HashMap mMap = new HashMap<>();
            mMap.put("user_id", user_id);
            mMap.put("trans_id", trans_id);
            mMap.put("reward_amount", reward_amount + "");
            mMap.put("reward_name", reward_name);
            mMap.put("extra",extra);
            String sign = HmacSHA256Util.SignDesposit(mMap, ZSDataCache.getInstance().getAppScret(), ZSActionType.showVideo);
            // sign is added after signing, so it is not part of its own input; extra goes into the
            // signature in its encoded form.
            mMap.put("sign", sign);
            // The values are signed as they are and URL-encoded only for the query string.
            mMap.put("user_id", URLEncoder.encode(user_id, "UTF-8"));
            mMap.put("trans_id", URLEncoder.encode(trans_id, "UTF-8"));
            mMap.put("reward_name", URLEncoder.encode(reward_name, "UTF-8"));
            // The query parameters appear in HashMap iteration order, not insertion order, and
            // this listener is created without a caller callback.
            ZSHttpUtil.get(getParamUrl(URLUtil.getUrlADMsgBack(), mMap), new IZSHttpListenter(13), ZSActionType.showVideo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }
    /**
     * Dispatches a request whose identity has already been filled in by the server lookup or a
     * preload.
     */
    public void show(ZSAdReq mAD) {
        logi("反射调用插件播放广告...");
        Object[] parms = new Object[]{mAD};
        // An identity that ZSPlugin does not support, including "" when the server reply lacked
        // one, ends here with ERR_PLUGIN_INIT_FAIL if a callback is present.
        if (!ZSPlugin.getInstance().isSupportPlugin(mAD.getIdentity())){
            IZSOpenListenter callback = mAD.getCallback();
            if (callback!=null){
                callback.onFailed(ZSCodeConstants.ERR_PLUGIN_INIT_FAIL);
            }
            return;
        }
        // Preload requests go to the network plugin's "loadAd" and show requests to its "show",
        // each receiving the request as its only argument.
        if(mAD.isOnLoad()){
            ZSPlugin.getInstance().callFunction(mAD.getIdentity(), "loadAd", parms);
        }else {
            ZSPlugin.getInstance().callFunction(mAD.getIdentity(), "show", parms);
        }
    }

    //样例url：XXXX?a=1&b=2&c=3
    public static String getParamUrl(String url, Map<String, Object> paramMap) {
        // A null or empty map returns url unchanged. Otherwise each entry is appended as
        // key=value, e.g. "api/ad" with {system=1, packageNo=P1} gives
        // "api/ad?system=1&packageNo=P1" in map iteration order.
        if ((null != paramMap) && (paramMap.size() != 0)){
            StringBuilder newUrl = new StringBuilder(url);
            int index = 0;
            // Appends "?" when url has no query yet, and "&" to extend an existing one.
            if (url.indexOf("?") == -1) {
                newUrl.append("?");
            } else {
                newUrl.append("&");
            }
            Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object val = entry.getValue();
                // A HashMap can hold one null key; it is skipped, and index counts only the
                // entries written, so the first entry written gets no leading "&".
                if (key == null) {
                    continue;
                }
                if (index == 0) {
                    newUrl.append(key);
                    newUrl.append("=");
                    // Values are appended through String.valueOf without URL encoding, so a null
                    // value becomes the text "null" and callers must encode values beforehand.
                    newUrl.append(val);
                } else {
                    newUrl.append("&");
                    newUrl.append(key);
                    newUrl.append("=");
                    newUrl.append(val);
                }
                index++;
            }
            return  newUrl.toString();
        }
        return url;
    }
}
