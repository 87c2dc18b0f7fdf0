/*
 * Turns in-app purchase reports into queued HTTP POST requests and sends them once a user or app
 * id and the controller's send permission are available. Each public entry point builds a
 * parameter map from base device data, player data and the caller's arguments. It wraps that map
 * in a ReportRequest, adds the request to pendingRequests, notifies the report listener and calls
 * sendReport. A request that cannot go out yet stays queued and is retried from callbacks: the
 * user id listener, connectivity changes, or the HTTP result. The outcome reaches the outer
 * listener from the request's onSuccess, which also dequeues the request and detaches its
 * connectivity listener.
 */
package com.zaltavik.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpListener;
import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.MapJsonUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.zflog.ZFReportListener;
import com.calsario.promotion.PromotionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送log得总入口，启动发送请求，移除发送成功的request，负责对输入参数进行组装，根据要求对内部数据进行检验
 *
 */
public class LogReporter {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile LogReporter instance;
    private ZFReportListener reportListener;
    private ZFReporterOuterListener outerListener;
    
    /**
     * Holds every request from creation until it finishes or is given up, guarded by synchronizing
     * on the list itself.
     */
    private ArrayList<ReportRequest> pendingRequests = new ArrayList<ReportRequest>();

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 代理ZFReporterOuterListener，通知外部应用发送结果
     * 
     * @param outerListener
     */
    public void setOuterListener(ZFReporterOuterListener outerListener) {
        this.outerListener = outerListener;
    }

    /**
     * 代理ZFReportListener，将本地事件通知给外部app
     * 
     * @param reportListener
     */
    public void setReportListener(ZFReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Does nothing when no report listener is set.
     */
    private void notifyListener(String eid, String msg) {
        if (reportListener != null) {
            reportListener.onReport(eid, msg);
        }
    }

    /**
     * 将上报参数传给外部app
     * 
     * @param params
     */
    private void reportParams(Map<String, String> params) {
        // Builds one diagnostic line of "key :value;" pairs, for example "…user_id :42;…". Missing
        // map values print as "null" because of the "" + value concatenation. It runs after the
        // new request is queued, so the size includes that request: a first report shows a size of
        // 1.
        if (reportListener != null) {
            StringBuffer msg = new StringBuffer();
            msg.append(ParamKeys.QUEUE_SIZE_LABEL + pendingRequests.size());
            msg.append(";");
            msg.append(ParamKeys.KEY_USER_ID);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_USER_ID));
            msg.append(";");
            msg.append(ParamKeys.KEY_GAME_PLAYER_ID);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_GAME_PLAYER_ID));
            msg.append(";");
            msg.append(ParamKeys.KEY_APP_VERSION);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_APP_VERSION));
            msg.append(";");
            msg.append(ParamKeys.KEY_SIGNATURE);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_SIGNATURE));
            msg.append(";");
            msg.append(ParamKeys.KEY_ORIGINAL_JSON);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_ORIGINAL_JSON));
            msg.append(";");
            msg.append(ParamKeys.KEY_PROMO_CHANNEL);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_PROMO_CHANNEL));
            msg.append(";");
            msg.append(ParamKeys.KEY_PROMO_ID);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_PROMO_ID));
            msg.append(";");
            msg.append(ParamKeys.KEY_GAME_SERVER);
            msg.append(" :");
            msg.append("" + params.get(ParamKeys.KEY_GAME_SERVER));
            msg.append(";");
            msg.append(ParamKeys.KEY_SDK_VERSION);
            msg.append(" :");
            msg.append(ALYSDKConstant.VERSION);
            msg.append(";");
            reportListener.onReport(ParamKeys.TAG_REPORT, msg.toString());
        }
    }

    /**
     * 发送统计request，因为userid是异步请求的，所以发送之前需要对userid进行校验
     * 
     * @param logreport
     */
    protected void sendReport(ReportRequest logreport) {
        // The checks run in a fixed order. A running request is never started twice, a missing id
        // defers the send until a callback, a refusal from the controller defers it, and only then
        // are retries counted.
        if (logreport.isRunning()) {
            return;
        } else {
            // check for userId
            if (!logreport.hasUserId()) {
                // The GetUerIdListener callback fills the id and calls sendReport again; until
                // then the request waits in the queue.
                logreport.registerUserIdListener();
                LogUtil.debug("logReportRequest() The userId is not exist, wait to send after got it");
                notifyListener(ParamKeys.LOG_NO_USER_ID,
                        "logReportRequest() The userId is not exist, wait to send after got it.");
                return;
            }

            // When sending is not allowed, the request stays queued with no retry consumed; a
            // later connectivity change or id callback can resend it.
            if (!AnalysisController.getInstance().canSend()) {
                return;
            }

            // shouldRetry also checks canSend, which has just passed, so in practice this depends
            // on getRetryCount() being at most 3.
            if (logreport.shouldRetry()) {
                notifyListener(ParamKeys.LOG_NO_USER_ID,
                        "logReportRequest() start, left retry times: " + logreport.getRetryCount());
                logreport.start();
            } else {
                notifyListener(ParamKeys.LOG_GIVE_UP, "logReportRequest() give up after max retry times.");
                // A request that is given up is dequeued, but its connectivity listener stays
                // registered, since only onSuccess removes it.
                removeRequest(logreport);
            }
        }
    }

    /**
     * 从待发送队列中移除request
     * 
     * @param data ReportRequest
     */
    protected void removeRequest(ReportRequest data) {
        synchronized (pendingRequests) {
            // Removal is harmless when the request is already gone, so both the give-up path and
            // onSuccess can call it.
            if (pendingRequests.contains(data)) {
                pendingRequests.remove(data);
            }
        }
    }

    /**
     * Always returns true, even when sending is deferred. The real outcome reaches the outer
     * listener through onSuccess.
     */
    public boolean logReportRequestWithServerAndExtras(Context context, String gameAccountId,
                                                 String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature,
                                                 HashMap<String, String> extraMap) {
        
        Map<String, String> params = new HashMap<String, String>(14);
        fillBaseParams(params, context, iabPurchaseOriginalJson, iabPurchaseSignature);
        params.put(ParamKeys.KEY_GAME_ACCOUNT_ID, gameAccountId);
        params.put(ParamKeys.KEY_GAME_SERVER, gameAccountServer);
        // Extras are added only when non-empty and are serialized to a single JSON string under
        // one key.
        if (extraMap != null && extraMap.size() > 0) {
            params.put(ParamKeys.KEY_EXTRA_MAP, MapJsonUtil.toJson(extraMap));
        }
        
        // The key is derived from the full parameter map, so two reports with identical parameters
        // get the same key.
        int key = params.hashCode();
        ReportRequest logreport = new ReportRequest(key, params, 0);
        synchronized (pendingRequests) {
            // The request is queued before sendReport so that the give-up path and onSuccess can
            // find and remove it.
            pendingRequests.add(logreport);
        }
        
        reportParams(params);
        sendReport(logreport);
        
        // Reports that cannot be sent yet stay queued in pendingRequests until a later callback
        // sends them.
        return true;
    }

    public boolean logReportRequest(
            Context context, 
            String gameAccountId, 
            String gameId,
            String iabPurchaseOriginalJson, 
            String iabPurchaseSignature) {
        // gameId is ignored; the call is forwarded without it.
        if (ALYSDKConstant.DEBUG_MODE) {
            LogUtil.debug("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        return logReportRequest2(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature);
    }   

    /**
     * request发送入口-2
     * 
     * @param context
     * @param gameAccountId
     * @param iabPurchaseOriginalJson
     * @param iabPurchaseSignature
     * @param extraMap
     * @return
     */
    public boolean logReportRequestWithExtras(Context context, String gameAccountId,
            String iabPurchaseOriginalJson, String iabPurchaseSignature,
            HashMap<String, String> extraMap) {
        // Same flow as logReportRequestWithServerAndExtras, without the game server entry.
        Map<String, String> params = new HashMap<String, String>(14);
        fillBaseParams(params, context, iabPurchaseOriginalJson, iabPurchaseSignature);
        params.put(ParamKeys.KEY_GAME_ACCOUNT_ID, gameAccountId);
        if (extraMap != null && extraMap.size() > 0) {
            params.put(ParamKeys.KEY_EXTRA_MAP, MapJsonUtil.toJson(extraMap));
        }
        
        int key = params.hashCode();
        ReportRequest logreport = new ReportRequest(key, params, 0);
        
        synchronized (pendingRequests) {
            pendingRequests.add(logreport);
        }
        
        reportParams(params); 
        sendReport(logreport);
        
        return true;
    }

    
    /**
     * 组装参数
     * 
     * @param params
     * @param context
     * @param iabPurchaseOriginalJson
     * @param iabPurchaseSignature
     */
    private void fillBaseParams(Map<String, String> params,
                                       Context context, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        HashMap<String, String> baseInfoParams = com.zaltavik.analysis.utils.DeviceInfo
                .buildRequestParams(context);
        // Base values go in first, so the player values put afterwards, and the caller's game
        // account entries after those, override any matching keys.
        params.putAll(baseInfoParams);
        fillPlayerParams(context, params, iabPurchaseOriginalJson, iabPurchaseSignature);
    }

    /**
     * 将player相关信息加入参数
     * 
     * @param context
     * @param params
     * @param iabPurchaseOriginalJson
     * @param iabPurchaseSignature
     */
    private void fillPlayerParams(Context context, Map<String, String> params,
            String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // The value stored under the role id key becomes KEY_USER_ID, with null mapped to "". It
        // is separate from KEY_USER_OR_APP_ID, which hasUserId tests.
        String user_id = ContextUtils.getString(ParamKeys.KEY_USER_ROLE_ID);
        if (user_id == null)
            user_id = "";
        params.put(ParamKeys.KEY_USER_ID, user_id);

        String game_player_id = ContextUtils.getString(ParamKeys.KEY_PLAYER_ID);
        if (game_player_id == null)
            game_player_id = "";

        params.put(ParamKeys.KEY_UNIQUE_ID, DeviceUtils.getUniqueId(context));
        params.put(ParamKeys.KEY_APP_VERSION, com.zaltavik.analysis.utils.DeviceInfo.getVersionName(context));
        params.put(ParamKeys.KEY_APP_VERSION_CODE, String.valueOf(com.zaltavik.analysis.utils.DeviceInfo
                .getVersionCode(context)));
        // Device details are nested as a JSON string value, not as a JSON object.
        params.put(ParamKeys.KEY_DEVICE_INFO, new DeviceInfo(context).toJson());
        
        params.put(ParamKeys.KEY_PACKAGE_NAME, context.getPackageName());
        // This is the value hasUserId checks. If the SDK config has no user id yet, the request
        // waits for the user id callback.
        params.put(ParamKeys.KEY_USER_OR_APP_ID, AnalysisController.getInstance().getSdkConfig().userId);
        params.put(ParamKeys.KEY_PROMO_CHANNEL, PromotionManager.getPromotionChannel());
        params.put(ParamKeys.KEY_PROMO_ID, PromotionManager.getPromotionId());
        
        // The extra player value comes from the facade's extra map, or "" when that map has no
        // player id entry.
        params.put(ParamKeys.KEY_EXTRA_PLAYER_VALUE,
                (ALYSDKFacade.getExtraMap().containsKey(ParamKeys.KEY_EXTRA_PLAYER_ID)) ? 
                        ALYSDKFacade.getExtraMap().get(ParamKeys.KEY_EXTRA_PLAYER_ID) : "");
        params.put(ParamKeys.KEY_GAME_PLAYER_ID, game_player_id);
        // Signature and original JSON are stored as passed, which may be null.
        params.put(ParamKeys.KEY_SIGNATURE, iabPurchaseSignature);
        params.put(ParamKeys.KEY_ORIGINAL_JSON, iabPurchaseOriginalJson);
        params.put(ParamKeys.KEY_SDK_VERSION, ALYSDKConstant.VERSION);
        params.put("drmid", com.zaltavik.analysis.utils.DeviceInfo.getDrmId());
    }

    /**
     * request发送入口
     * 
     * @param context 上下文
     * @param gameAccountId 用户自己的id
     * @param iabPurchaseOriginalJson 来自google的消费字段
     * @param iabPurchaseSignature 来自google的消费字段
     */
    public boolean logReportRequest2(Context context, String gameAccountId,
                                    String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // Delegates with null extras, so no extra-map entry is added.
        return logReportRequestWithExtras(context, gameAccountId,
                iabPurchaseOriginalJson, iabPurchaseSignature, null);
    }

    public boolean logReportRequestWithServer(Context context, String gameAccountId, String gameAccountServer,
                                              String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        // Delegates with null extras, so only the server is added beyond the base and player
        // parameters.
        return logReportRequestWithServerAndExtras(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson,
                iabPurchaseSignature, null);
    }
        

    /**
     * 上报request类
     *
     */
    private class ReportRequest extends HttpFetcher
                implements ConnectionListener, HttpListener, GetUerIdListener {
        public int key;
        /**
         * The same map is sent by getParams and updated by onSuccess(String userId), so an id
         * received later is included in the resend.
         */
        public Map<String, String> params;
        public int count;

        /**
         * The request registers itself both as its own HTTP listener and as a connectivity
         * listener.
         */
        public ReportRequest(int key, Map<String, String> params, int count) {
            this.key = key;
            this.params = params;
            this.count = count;
            // Each request listens for connectivity changes from the moment it is built. Only
            // onSuccess removes that listener.
            NetworkStateMonitor.getInstance().addListener(this);
            setListener(this);
        }

        /**
         * True only when the app id key is present with a non-empty value.
         */
        boolean hasUserId() {
            return params != null && params.containsKey(ParamKeys.KEY_USER_OR_APP_ID)
                    && !TextUtils.isEmpty(params.get(ParamKeys.KEY_USER_OR_APP_ID));
        }

        void registerUserIdListener() {
            // Registered on each sendReport that finds no id; onSuccess(String userId) unregisters
            // it.
            ALYSDKFacade.registGetUserIdListener(this);
        }

        /**
         * 收到请求请求，发送统计结果
         * 
         */
        @Override
        public void onSuccess(String result, int status) {
            // HTTP completion callback, also called by onConnectionChanged with a retry-exhausted
            // marker. A parsed message of "ok" in any case counts as success; any other non-empty
            // message passes the whole result to onFail. For example, {"message":"OK"} gives
            // onSuccess. An unparsable result is caught, and the outer listener is not told.
            if (ALYSDKConstant.DEBUG_MODE) {
                LogUtil.debug("ZFLogReport complete: " + result);
            } 
            
            if (outerListener != null) {
                try {
                    String msg = new JSONObject(result).optString("message", "");
                    // An empty or missing message is a failure; the request is still finished below.
                    if (TextUtils.isEmpty(msg)) {
                        outerListener.onFail("inner error");
                    } else if (msg.toLowerCase().equals("ok")) {
                        outerListener.onSuccess();
                    } else {
                        outerListener.onFail(result);
                    }
                } catch (Throwable t) {
                    if (ALYSDKConstant.DEBUG_MODE) {
                        t.printStackTrace();
                    }
                }
            }
            
            notifyListener(ParamKeys.LOG_RESULT, "result: " + result);
            // Dequeuing and detaching the connectivity listener together end the request's life;
            // with either step missing, it could be resent or kept referenced.
            removeRequest(this);
            NetworkStateMonitor.getInstance().removeListener(this);
        }

        @Override
        public void onConnectionChanged(boolean connected, boolean isWifi) {
            // When the network returns, an idle request is resent while retries remain. Otherwise
            // it is finished through onSuccess, which removes it from the queue.
            if (connected && !isRunning()) {
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("ZFLogReport after network ok, request again!");
                }
                if (shouldRetry()) {
                    sendReport(this);
                } else {
                    onSuccess(ParamKeys.LOG_RETRY_EXHAUSTED, 0);
                }
            }
        }

        /**
         * 收到userid后重新发送
         */
        @Override
        public void onSuccess(String userId) {
            // Filling this key makes hasUserId pass when sendReport runs again.
            params.put(ParamKeys.KEY_USER_OR_APP_ID, userId);
            if (ALYSDKConstant.sDebugLog)
                LogUtil.debug("ZFLogReport getUserid: " + userId);
            // Unregistered before resending, so a second id callback cannot trigger another send
            // through this listener.
            ALYSDKFacade.unregistGetUserIdListener(this);
            if (!isRunning()) {
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("ZFLogReport after getuser, request again!");
                }
                sendReport(this);
            }
        }

        @Override
        public void onFail(String s) {
            // A failed id lookup is only logged; the request stays queued and its listener stays
            // registered.
            LogUtil.error("getuserId fail:" + s);
        }

        @Override
        public Map getParams() {
            return this.params;
        }

        @Override
        public boolean allowsNullParams() {
            return false;
        }

        @Override
        public String getUrl() {
            // Every request posts to this one fixed endpoint.
            return "https://ssl08.analytics.example/p/ggdirect";
        }

        /**
         * An HTTP failure leaves the request queued, and a later connectivity change can resend it
         * or finish it.
         */
        @Override
        public void onFailure(String response, int statusCode) {
        }

        @Override
        public String getUserAgent() {
            // The user agent is the app name, read through the controller's context.
            return DeviceUtils.getAppName(AnalysisController.getInstance()
                    .getContext());
        }

        @Override
        public boolean shouldRetry() {
            // Passes while getRetryCount() is at most 3 and the controller allows sending.
            return getRetryCount() <= 3 && AnalysisController.getInstance().canSend();
        }

        @Override
        public boolean isPost() {
            // Requests are sent as POST with the map from getParams.
            return true;
        }

    }

}
