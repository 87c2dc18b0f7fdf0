// Server stand-in (stubs/host): the analysis SDK's login trace (accountkit.vendor.example), purchase report
// (ssl08.analytics.example) and install report (stat.sdk.example). It keeps the traces, purchases and installs it
// accepts, and computes each answer from the request and from what it keeps (the analytics users it registered).
package standin;

import com.zaltavik.analysis.strings.ParamKeys;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TraceRoutes {
    /** Accepted login traces, as received. */
    public static final List<Map<String, String>> LOGINS = new CopyOnWriteArrayList<>();
    /** Accepted purchase reports by order id. */
    public static final Map<String, Map<String, String>> PURCHASES = new ConcurrentHashMap<>();
    /** Install reports by device id. */
    public static final Map<String, Map<String, String>> INSTALLS = new ConcurrentHashMap<>();

    private TraceRoutes() {
    }

    public static void install() {
        StandInServer.route("accountkit.vendor.example", ex -> post(ex, "/v1.0/account/trace") ? loginTrace(ex.form()) : null);
        StandInServer.route("ssl08.analytics.example", ex -> ex.path.equals("/p/ggdirect")
                ? purchase("POST".equals(ex.method) ? ex.form() : ex.query()) : null);
        StandInServer.route("stat.sdk.example", ex -> post(ex, "/install") ? install(ex.form()) : null);
    }

    private static boolean post(Exchange ex, String path) {
        return ex.path.equals(path) && "POST".equals(ex.method);
    }

    private static boolean known(String userId) {
        return userId != null && AnalyticsRoutes.USERS.containsValue(userId);
    }

    /** A login of a registered user with a game account and a token that fits its type. */
    private static Reply loginTrace(Map<String, String> f) throws Exception {
        String type = f.get(ParamKeys.KEY_LOGIN_TYPE), account = f.get(ParamKeys.KEY_GAME_ACCOUNT_ID);
        String token = f.getOrDefault(ParamKeys.KEY_OPEN_TOKEN, "");
        int status = 200;
        String message = ParamKeys.MESSAGE_SUCCESS;
        if (!known(f.get(ParamKeys.KEY_USER_ID))) {
            status = 401;
            message = "unknown user";
        } else if (empty(type) || empty(account) || !tokenFits(type, token)) {
            status = 400;
            message = "bad login";
        } else {
            LOGINS.add(f);
        }
        return answer(new JSONObject().put(ParamKeys.KEY_STATUS, status).put("message", message));
    }

    private static boolean tokenFits(String type, String token) {
        try {
            if (type.equals(ParamKeys.HUAWEI_TYPE)) {
                String json = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
                return !empty(new JSONObject(json).optString(ParamKeys.PLAYER_ID));
            }
            if (type.equals(ParamKeys.LOGIN_TYPE_TWITTER)) {
                return new JSONObject(token).optLong(ParamKeys.TWITTER_ID) != 0;
            }
            return type.equals(ParamKeys.LOGIN_TYPE_GUEST) || !empty(token);
        } catch (Exception e) {
            return false;
        }
    }

    /** A Google purchase of a registered user, kept once per order id. */
    private static Reply purchase(Map<String, String> f) throws Exception {
        String message = "ok";
        JSONObject order = null;
        try {
            order = new JSONObject(f.getOrDefault(ParamKeys.KEY_ORIGINAL_JSON, ""));
        } catch (Exception e) {
            message = "bad purchase json";
        }
        String orderId = order == null ? "" : order.optString("orderId");
        if (!known(f.get(ParamKeys.KEY_USER_OR_APP_ID))) {
            message = "unknown user";
        } else if (order != null && (empty(orderId) || empty(f.get(ParamKeys.KEY_SIGNATURE)))) {
            message = "unsigned or no order id";
        } else if (order != null && PURCHASES.putIfAbsent(orderId, f) != null) {
            message = "duplicate order " + orderId;
        }
        return answer(new JSONObject().put("message", message).put("orderId", orderId));
    }

    /** The first install report of a device is new; the reply says which pid and source it was counted under. */
    private static Reply install(Map<String, String> f) throws Exception {
        String device = f.get(ParamKeys.PARAM_DEVICE_ID);
        if (empty(f.get(ParamKeys.PARAM_PRODUCT_ID)) || empty(device) || !known(f.get(ParamKeys.PARAM_USER_ID))) {
            return Reply.status(400, "product, device or user missing");
        }
        boolean first = INSTALLS.putIfAbsent(device, f) == null;
        return answer(new JSONObject().put("install", first ? "new" : "again").put("pid", f.get(ParamKeys.PARAM_PID))
                .put("source", f.get(ParamKeys.PARAM_SOURCE_TYPE)));
    }

    /** The SDK shows none of these answers to the game, so the server prints them. */
    private static Reply answer(JSONObject json) {
        System.out.println("server> answer " + json);
        return Reply.json(json.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
