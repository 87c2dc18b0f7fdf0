/*
 * Sends login trace requests to the account server, with one LoginSender per login type. Each
 * public login method only posts a task to the AnalysisController handler. That task builds the
 * request parameters, reuses or replaces the type's sender in senders, and drives it through
 * trySend. A sender waits for GetUerIdListener.onSuccess while it has no user id and for a
 * NetworkStateMonitor reconnect while it cannot send, and it resends a bad response while
 * shouldRetry allows. Every allowed retry and every final outcome is logged as a login-result
 * event through ALYSDKFacade, and the game's ALYLogin listener hears success or failure.
 */
package com.zaltavik.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.HttpFetcher;
import com.zaltavik.analysis.basicdata.HttpListener;
import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance;
    /**
     * One sender per login type, created on the first login. It is read and changed by the posted
     * login tasks and by sender callbacks (reconnect, user id, response).
     */
    private Map<String, LoginSender> senders;

    /**
     * Created lazily on first use.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Guest logins carry an empty open token.
     */
    public void guestLogin(final String playerId) {
        Handler handler = AnalysisController.getInstance().getHandler();
        // Without the handler nothing is queued and the login is silently dropped.
        if (handler == null) {
            return;
        }

        // Posting moves the work off the caller's thread and runs logins in the order they were
        // made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Guest type, an empty open token, and the player id as the game account id.
                doLogin(ParamKeys.LOGIN_TYPE_GUEST, "", playerId);
            }
        });
    }

    public void commonLogin(final String type, final String playerId, final String openToken) {
        // The type is the key in senders and the login type sent to the server, so an empty one is
        // rejected here.
        if (TextUtils.isEmpty(type)) {
            LogUtil.debug("commonLogin(), type can't be null and empty.");
            return;
        }
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        // Note the argument order: doLogin takes (type, openToken, gameAccountId).
        handler.post(new Runnable() {
            @Override
            public void run() {
                doLogin(type, openToken, playerId);
            }
        });
    }

    public void loginWithExtras(final String type, final String gameAccountId, final String ggid, final String openToken, final Map<String, String> extMsg) {
        // Unlike commonLogin, the type is not checked here.
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                doLoginWithGgid(type, gameAccountId, ggid, openToken, extMsg);
            }
        });
    }

    public void facebookLogin(final String playerId, final String openId, final String openToken) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                doLogin(ParamKeys.LOGIN_TYPE_FACEBOOK, openToken, playerId);
            }
        });
    }

    public void twitterLogin(final String playerId, final String twitterJson) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The whole Twitter JSON text goes in the open token field.
                doLogin(ParamKeys.LOGIN_TYPE_TWITTER, twitterJson, playerId);
            }
        });
    }

    public void portalLogin(final String playerId, final String portalId) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The portal id travels in the open token field.
                doLogin(ParamKeys.LOGIN_TYPE_PORTAL, portalId, playerId);
            }
        });
    }


    /**
     * Runs on the handler thread. The doLogin variants share the same reuse-or-replace steps and
     * differ only in the params they add.
     */
    private void doLogin(final String type, final String openToken, final String gameAccountId) {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            // Thrown on the handler thread, not to the caller of the public login method.
            throw new IllegalArgumentException("context is null, TASDK is not inited successfully,please init again.");
        }
        // One sender per login type; an existing sender is reused when it can be resent or is
        // still waiting for a user id.
        if (senders != null) {
            LoginSender sender = senders.get(type);
            if (sender != null) {
                if (trySend(sender)) {
                    return;
                }
                // replaced below: it stops listening, so a reconnect does not send it as well
                NetworkStateMonitor.getInstance().removeListener(sender);
            }
        }

        // Params are built fresh each time, so a new sender never shares a map with the one it
        // replaces.
        Map baseParams = buildBaseParams(type, openToken, gameAccountId, context);

        // The constructor already registers the new sender for reconnects and as its own HTTP
        // listener.
        LoginSender sender = new LoginSender(baseParams, type);
        if (senders == null) {
            senders = new ConcurrentHashMap<String, LoginSender>();
        }
        senders.put(type, sender);
        // The result is ignored. A sender that cannot go now stays in the map and keeps listening,
        // so a reconnect or an arriving user id sends it later.
        trySend(sender);
    }

    @Deprecated
    private void doLoginWithExtInfo(final String type, final String openToken, final String gameAccountId, final Map<String, String> extMsg) {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context is null, TASDK is not inited successfully,please init again.");
        }
        if (senders != null) {
            LoginSender sender = senders.get(type);
            if (sender != null) {
                if (trySend(sender)) {
                    return;
                }
                // replaced below: it stops listening, so a reconnect does not send it as well
                NetworkStateMonitor.getInstance().removeListener(sender);
            }
        }
        Map baseParams = buildBaseParams(type, openToken, gameAccountId, context);

        if (extMsg != null && extMsg.size() > 0) {
            // The whole map goes out as one URL-encoded JSON value under extInfo, e.g. {"a":"b"}
            // becomes %7B%22a%22%3A%22b%22%7D.
            JSONObject json = new JSONObject(extMsg);
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run.
                String json_str = URLEncoder.encode(json.toString(), "UTF-8");
                baseParams.put("extInfo", json_str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        LoginSender sender = new LoginSender(baseParams, type);
        if (senders == null) {
            senders = new ConcurrentHashMap<String, LoginSender>();
        }
        senders.put(type, sender);
        trySend(sender);
    }

    /**
     * Starts from DeviceInfo.buildRequestParams and then sets the login fields, so any of these
     * keys it already holds are overwritten.
     */
    private HashMap<String, String> buildBaseParams(String type, String openToken, String gameAccountId, Context context) {
        HashMap<String, String> baseParams = DeviceInfo.buildRequestParams(context);
        baseParams.put(ParamKeys.KEY_PACKAGE_NAME, context.getPackageName());
        baseParams.put(ParamKeys.KEY_GAME_ACCOUNT_ID, gameAccountId);
        baseParams.put(ParamKeys.KEY_LOGIN_TYPE, type);
        baseParams.put(ParamKeys.KEY_OPEN_TOKEN, openToken);
        baseParams.put(ParamKeys.KEY_PLATFORM, ParamKeys.PLATFORM_VALUE);
        // May be empty before the SDK has a user id; LoginSender.hasUserId checks this before
        // sending.
        baseParams.put(ParamKeys.KEY_USER_ID, AnalysisController.getInstance().getSdkConfig().userId);
        baseParams.put(ParamKeys.KEY_SDK_VERSION, ALYSDKConstant.VERSION);
        // Sent as text, e.g. version code 12 becomes "12".
        baseParams.put(ParamKeys.KEY_APP_VERSION_CODE, DeviceInfo.getVersionCode(context) + "");
        baseParams.put(ParamKeys.KEY_INITIAL_VALUE, "0.0");
        return baseParams;
    }


    private void doLoginWithGgid(final String type, final String gameAccountId, final String ggid, final String openToken, final Map<String, String> extMsg) {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context is null, AnalysisSDK is not inited successfully,please init again.");
        }
        if (senders != null) {
            LoginSender sender = senders.get(type);
            if (sender != null) {
                if (trySend(sender)) {
                    return;
                }
                // replaced below: it stops listening, so a reconnect does not send it as well
                NetworkStateMonitor.getInstance().removeListener(sender);
            }
        }
        // The same base params as doLogin, plus ggid and the extra entries below.
        Map baseParams = buildBaseParams(type, openToken, gameAccountId, context);
        // An empty or null ggid is sent as "" rather than left out.
        baseParams.put(ParamKeys.KEY_GGID, (TextUtils.isEmpty(ggid)) ? "" : ggid);
        if (extMsg != null && !extMsg.isEmpty()) {
            // Extra entries go in after the base params, so an extra with the same key replaces
            // the base value; entries with empty keys are dropped, e.g. {"": "x", "level": "3"}
            // adds only level=3.
            for (Map.Entry<String, String> entry : extMsg.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                // Values are taken as given, so an extra with a null value stores null.
                baseParams.put(entry.getKey(), entry.getValue());
            }
        }

        LoginSender sender = new LoginSender(baseParams, type);
        if (senders == null) {
            senders = new ConcurrentHashMap<String, LoginSender>();
        }
        senders.put(type, sender);
        trySend(sender);
    }

    // Returns true when the sender is waiting for a user id or has been resent.
    private boolean trySend(LoginSender sender) {
        if (sender == null) {
            return false;
        }
        // A sender with a request in flight returns false, so the caller builds a fresh sender and
        // replaces the map entry for this type.
        if (sender.isRunning()) {
            return false;
        }
        // Params built before a user id exists carry an empty id; the sender waits for onSuccess,
        // which fills it in and calls trySend again.
        if (!sender.hasUserId()) {
            sender.registerUserIdListener();
            return true;
        } else if (AnalysisController.getInstance().canSend()) {
            // the first send is no retry, so it records no failed login event
            if (sender.getRetryCount() == 0 || sender.shouldRetry()) {
                sender.resend();
                return true;
            } else {
                // canSend has just held, so a refusal here normally means the retry count reached
                // 5. The sender then leaves the map and the monitor, and one final failed result
                // is logged.
                senders.remove(sender.key);
                NetworkStateMonitor.getInstance().removeListener(sender);
                reportResult(sender.key, false);
            }
        }
        // Also reached when canSend is false. doLogin then replaces the sender, while a call from
        // a sender callback leaves the sender waiting for the next reconnect.
        return false;
    }

    /**
     * Logs one login-result event, with method set to the login type and success set to "1" or
     * "0". It is called for each allowed retry and for the final outcome.
     */
    private void reportResult(String method, boolean success) {
        String eventId = ParamKeys.EVENT_LOGIN_RESULT;
        HashMap params = new HashMap(2);
        params.put(ParamKeys.KEY_METHOD, method);
        params.put(ParamKeys.KEY_SUCCESS, success ? "1" : "0");
        ALYSDKFacade.logEventWithMap(eventId, params);
    }

    /**
     * Posts one login type's params and retries on reconnect, on error responses and once a user
     * id arrives.
     */
    private class LoginSender extends HttpFetcher implements ConnectionListener, HttpListener, GetUerIdListener {

        /**
         * This type's request parameters, changed in place when a user id arrives; getParams hands
         * the same map to every send.
         */
        Map<String, String> params;
        /**
         * The login type, used as the senders key, in reportResult and in the listener callbacks.
         */
        String key;

        LoginSender(Map ps, String type) {
            this.params = ps;
            this.key = type;
            // Registered for network changes at construction, so every sender receives reconnect
            // events until onSuccess finishes without a retry, trySend gives it up or a new login
            // of its type replaces it.
            NetworkStateMonitor.getInstance().addListener(this);
            setListener(this);
        }

        /**
         * True only when the user id key is present with a non-empty value; a missing map or key
         * counts as no id.
         */
        boolean hasUserId() {
            if (this.params != null) {
                if (params.containsKey(ParamKeys.KEY_USER_ID)) {
                    return !TextUtils.isEmpty(this.params.get(ParamKeys.KEY_USER_ID));
                }
            }
            return false;
        }

        @Override
        public boolean shouldRetry() {
            // At most 5 retries, and only while the network is connected.
            boolean can = this.getRetryCount() < 5 && AnalysisController.getInstance().canSend();
            // Each call that allows a retry records a failed login event, so shouldRetry is called
            // only right before resend.
            if (can) {
                reportResult(key, false);
            }
            return can;
        }

        @Override
        public void onSuccess(String userId) {
            // The id is written into this sender's params before trySend, so hasUserId now passes.
            // The request then goes out if canSend allows, and otherwise it waits for a reconnect.
            if (params != null) {
                params.put(ParamKeys.KEY_USER_ID, userId);
                // Unregistered before trySend, so later user id callbacks no longer reach this
                // sender.
                ALYSDKFacade.unregistGetUserIdListener(this);
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("LoginAccount after userid ok, try do again!");
                }
                trySend(this);
            }
        }

        @Override
        public void onFail(String s) {
            // A failed user id lookup only logs; the sender stays registered and waits for a later
            // onSuccess.
            LogUtil.debug(" getuser fail :" + s);
        }

        void registerUserIdListener() {
            ALYSDKFacade.registGetUserIdListener(this);
        }

        @Override
        public void onConnectionChanged(boolean connected, boolean isWifi) {
            // Only connect events matter. A sender whose request is still running is skipped by
            // trySend's isRunning check, so a reconnect does not start a second request.
            if (connected) {
                if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("LoginAccount after network ok, try do again!");
                }
                trySend(this);
            }
        }

        @Override
        public void onSuccess(String result, int responseCode) {
            if (ALYSDKConstant.sDebugLog) {
                LogUtil.debug("LoginAccount onSuccess: " + result);
            }

            // The sender leaves the map before the outcome is known, so a login of the same type
            // arriving during a resend builds a new sender instead of reusing this one.
            senders.remove(key);

            // An empty body, the error or fail prefixes, or the literal text "null" count as
            // transport failures and are retried before any JSON parsing.
            if (TextUtils.isEmpty(result) || result.startsWith(ParamKeys.HTTP_ERROR_PREFIX) || result.startsWith(ParamKeys.HTTP_FAIL_PREFIX) || "null".equals(result)) {
                // When shouldRetry refuses, the body still goes to the JSON parse below. An empty
                // body or "null" cannot parse and ends in the exception branch.
                if (shouldRetry()) {
                    resend();
                    return;
                }
            }

            boolean sendsuccess = false;
            try {
                JSONObject response = new JSONObject(result);
                // optInt gives 0 when status is missing or not a number, so such a body takes the
                // else branch; e.g. {"message":"x"} reports "0:{"message":"x"}" to onFail.
                int status = response.optInt(ParamKeys.KEY_STATUS);

                // Success needs both status 200 and the success message; a 200 with any other
                // message gets no listener callback but still goes to the retry check below.
                if (status == 200) {
                    // optString returns "" for a missing message, so that case simply fails the
                    // success-message test.
                    String message = response.optString("message");
                    if (message != null) {
                        if (message.equals(ParamKeys.MESSAGE_SUCCESS)) {
                            sendsuccess = true;
                            if (ALYLogin.getLoginListener() != null) {
                                ALYLogin.getLoginListener().onSuccess(key);
                            }
                        }
                    }
                } else {
                    if (ALYLogin.getLoginListener() != null) {
                        // The failure text is the status, a colon and the raw body.
                        ALYLogin.getLoginListener().onFail(key, status + ":" + result);
                    }
                }
            } catch (Exception e) {
                // A body that is not a JSON object lands here; sendsuccess stays false and the
                // retry check below runs.
                e.printStackTrace();
                if (ALYLogin.getLoginListener() != null) {
                    ALYLogin.getLoginListener().onFail(key, e.getMessage());
                }
            }

            // Any outcome other than the success message is retried while shouldRetry allows, and
            // each allowed retry logs a failed event first.
            if (!sendsuccess) {
                if (shouldRetry()) {
                    resend();
                    return;
                }
            }

            // Reached on success or when no retry is allowed. The sender stops listening for
            // reconnects and one final result is logged; it already left senders above.
            NetworkStateMonitor.getInstance().removeListener(this);
            reportResult(key, sendsuccess);
        }

        @Override
        public void onFailure(String response, int statusCode) {
            // Only the game's listener is told. The sender stays registered with the network
            // monitor, so the next reconnect calls trySend for it.
            if (ALYLogin.getLoginListener() != null) {
                ALYLogin.getLoginListener().onFail(key, response);
            }
        }

        @Override
        public Map getParams() {
            // The live map, so a user id stored by onSuccess goes out with the next send.
            return params;
        }

        @Override
        public boolean allowsNullParams() {
            return false;
        }

        @Override
        public String getUrl() {
            return "https://accountkit.vendor.example/v1.0/account/trace";
        }

        @Override
        public String getUserAgent() {
            // Built from the controller's context each time it is asked for.
            return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
        }

        @Override
        public boolean isPost() {
            return true;
        }
    }
}
