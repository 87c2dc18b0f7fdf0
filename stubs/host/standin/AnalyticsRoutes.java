// Server stand-in (stubs/host): the analytics servers (tasdk.analytics.example) the analysis SDK calls through
// UrlConfig: SDK config, device registration (user id), event upload, A/B test, pay-user and ad-user layers,
// conversion and DL data, AF id and Firebase id. It keeps the users it registered and the events, ids and
// conversion data they sent, and computes every answer from the request and from what it keeps.
package standin;

import com.zaltavik.analysis.strings.ParamKeys;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class AnalyticsRoutes {
    public static final String HOST = "tasdk.analytics.example";

    /** (product id + device id) -> user id. */
    public static final Map<String, String> USERS = new ConcurrentHashMap<>();
    /** Uploaded events: user id, type, key, decoded value, decoded extra. */
    public static final List<String[]> EVENTS = new CopyOnWriteArrayList<>();
    /** user id -> AF id, Firebase id, conversion JSON. */
    public static final Map<String, String> AFIDS = new ConcurrentHashMap<>(), FIREBASE_IDS = new ConcurrentHashMap<>(),
            CONVERSIONS = new ConcurrentHashMap<>();
    /** Event keys the SDK config switches off. */
    public static final Set<String> CLOSED_KEYS = ConcurrentHashMap.newKeySet();
    /** While true the upload services (events, AF id) are down (503). */
    public static volatile boolean uploadDown;

    private AnalyticsRoutes() {
    }

    public static void install() {
        StandInServer.route(HOST, AnalyticsRoutes::answer);
    }

    private static Reply answer(Exchange ex) throws Exception {
        Reply reply = route(ex, ex.query());
        if (reply != null) {
            System.out.println("server> answer " + new String(reply.body, StandardCharsets.UTF_8));
        }
        return reply;
    }

    private static Reply route(Exchange ex, Map<String, String> q) throws Exception {
        switch (ex.path) {
            case "/v1/sdk/config":
                return config(q);
            case "/v1/device/register":
                return register(q);
            case "/v1/event/report":
                return report(ex, q);
            case "/v1/abtest":
                return abTest(q);
            case "/v1/layer/pay":
                return layer(q, "PAY_USER_LAYER_OUT_V1", "pay");
            case "/v1/layer/ad":
                return layer(q, "AD_USER_LAYER_OUT_V1", "ad");
            case "/v1/conversion":
                return conversion(ex, q);
            case "/v1/afid":
                return uploadDown ? Reply.status(503, "upload service down") : keepId(q, "afid", AFIDS);
            case "/v1/firebase":
                return keepId(q, "firebaseId", FIREBASE_IDS);
            default:
                return null;
        }
    }

    private static Reply config(Map<String, String> q) throws Exception {
        if (empty(q.get(ParamKeys.PID))) {
            return Reply.status(400, "pid missing");
        }
        JSONObject keys = new JSONObject();
        for (String key : CLOSED_KEYS) {
            keys.put(key, new JSONObject().put(ParamKeys.KEY_OPEN_FLAG, "0"));
        }
        return Reply.json(new JSONObject().put(ParamKeys.KEY_VERSION, String.valueOf(CLOSED_KEYS.size()))
                .put(ParamKeys.KEY_KEYS, keys).toString());
    }

    /** Registers the device of a product and gives it a user id; refuses a request without product or device. */
    private static Reply register(Map<String, String> q) throws Exception {
        String pid = q.get(ParamKeys.PID), device = q.get(ParamKeys.DEVICE_ID);
        String payload = q.get(ParamKeys.PAYLOAD);
        boolean valid = !empty(pid) && !empty(device) && !"__".equals(device) && payload != null
                && new JSONObject(decode(payload)).has(ParamKeys.SESSION_ID);
        if (!valid) {
            return Reply.json(new JSONObject().put(ParamKeys.KEY_SUCCESS, false).put(ParamKeys.KEY_STATUS_CODE, 400).toString());
        }
        String user = USERS.computeIfAbsent(pid + "/" + device, k -> "U" + (USERS.size() + 1));
        return Reply.json(new JSONObject().put(ParamKeys.KEY_SUCCESS, true).put(ParamKeys.KEY_USER_ID, user)
                .put(ParamKeys.KEY_STATUS_CODE, 200).toString());
    }

    /** Keeps the records of an upload: net U+0001 type U+0001 time U+0001 key U+0001 value U+0001 extra U+0001 msgKey ";". */
    private static Reply report(Exchange ex, Map<String, String> q) throws Exception {
        if (uploadDown) {
            return Reply.status(503, "upload service down");
        }
        String user = q.get(ParamKeys.USER_ID);
        byte[] body = ex.body;
        if ("gzip".equalsIgnoreCase(ex.header("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        List<String[]> records = new ArrayList<>();
        for (String record : new String(body, StandardCharsets.UTF_8).split(";")) {
            String[] f = record.split("\u0001", -1);
            if (f.length < 6 || !USERS.containsValue(String.valueOf(user))) {
                return Reply.json("{\"content\":\"no\"}");
            }
            records.add(new String[]{user, f[1], f[3], decode(f[4]), decode(f[5])});
        }
        EVENTS.addAll(records);
        StringBuilder kept = new StringBuilder("server> kept");
        for (String[] r : records) {
            kept.append(' ').append(r[2]).append(r[3].isEmpty() ? "" : "=" + r[3]);
        }
        System.out.println(kept);
        return Reply.json("{\"content\":\"ok\"}");
    }

    /** The A/B group follows from the user id. */
    private static Reply abTest(Map<String, String> q) throws Exception {
        String user = q.get("token");
        if (!USERS.containsValue(String.valueOf(user))) {
            return Reply.json("{\"" + ParamKeys.KEY_RESPONSE_STATUS + "\":401}");
        }
        String group = (user.hashCode() & 1) == 0 ? "A" : "B";
        return data(new JSONObject().put("ab", group).put("pid", q.get("pid")));
    }

    /** A signed layer request; the layer is how many events of the kind the user has uploaded. */
    private static Reply layer(Map<String, String> q, String tag, String kind) throws Exception {
        String user = q.get("token");
        if (!signed(q) || !USERS.containsValue(String.valueOf(user))) {
            return Reply.json("{\"" + ParamKeys.KEY_RESPONSE_STATUS + "\":403}");
        }
        int count = 0;
        for (String[] e : EVENTS) {
            if (e[0].equals(user) && e[2].contains(kind)) {
                count++;
            }
        }
        return data(new JSONObject().put(tag, new JSONObject().put("val", count)));
    }

    /** The sign: upper-case MD5 of the other parameters sorted by name, then the shared secret. */
    public static boolean signed(Map<String, String> params) {
        Map<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("secret_key=").append(ParamKeys.SECRET_KEY);
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8)))).equals(sign)
                    && ParamKeys.ACCESS_KEY.equals(params.get("access_key"));
        } catch (Exception e) {
            return false;
        }
    }

    /** Conversion and DL data share a URL; both answers come back, from the decoded body. */
    private static Reply conversion(Exchange ex, Map<String, String> q) throws Exception {
        JSONObject conv = new JSONObject(decode(ex.text()));
        if (!conv.has("af_status")) {
            return Reply.json("{\"" + ParamKeys.KEY_RESPONSE_STATUS + "\":400}");
        }
        if (!empty(q.get("token"))) {
            CONVERSIONS.put(q.get("token"), conv.toString());
        }
        return data(new JSONObject()
                .put("SCTYPE_CAMPAIGN_OUT", new JSONObject().put("val", conv.optString("campaign", conv.getString("af_status"))))
                .put("DL_PARAMS", new JSONObject().put("val", conv.optString("deep_link_value"))));
    }

    private static Reply keepId(Map<String, String> q, String name, Map<String, String> kept) {
        String user = q.get("token");
        if (!USERS.containsValue(String.valueOf(user))) {
            return Reply.json("{\"" + ParamKeys.KEY_RESPONSE_STATUS + "\":401}");
        }
        if (!empty(q.get(name))) {
            kept.put(user, q.get(name));
        }
        return Reply.json("{\"" + ParamKeys.KEY_RESPONSE_STATUS + "\":200}");
    }

    private static Reply data(JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put(ParamKeys.KEY_RESPONSE_STATUS, 200).put("data", data).toString());
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
