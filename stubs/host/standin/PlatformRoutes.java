// Server stand-in (stubs/host): the publisher's servers of ZSCORE_SERVER_TYPE=nc (sign-in at noauth2.beta.example;
// player centre, goods, pay, reports and ads at nopenapi.beta.example) and the public-IP service. It knows the app
// that the manifest registers (ZSCORE_APPKEY / ZSCORE_SECRET) and holds the private half of ZSCORE_PLATFORMPUBLICKEY
// (stubs/host/platform_private_key.txt). It registers accounts with the password it makes, checks passwords, sms
// codes, Basic credentials, bearer tokens and HMAC signatures, issues and refreshes tokens with their lifetimes,
// decrypts and checks pay orders, and keeps bound mobiles, real names, orders, rewards and the reports it receives.
// The sms "gateway" prints each code (server> sms MOBILE CODE); a code is the HOTP-like truncation of
// HMAC-SHA256(app secret, "MOBILE:SESSKEY"), so a calls file that knows its session key can know its code.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PlatformRoutes {
    static final String MAIN = "nopenapi.beta.example", AUTH = "noauth2.beta.example", IP = "ipv4.platform-four.example";
    /** The codes it answers failures with. */
    static final int BAD_CLIENT = 1001, BAD_GRANT = 1002, BAD_CODE = 1003, TAKEN = 1004, BAD_SIGN = 1005, BAD_REQUEST = 1006,
            DUPLICATE = 1007, NO_TOKEN = 401;
    private static final String[] PAY_KEYS = {"amount", "appId", "appVersion", "channelSubCode", "currencyCode", "desc", "device",
            "extData", "extInfo", "isPloy", "name", "notifyUrl", "openId", "orderNO", "platformType", "productId", "quantity", "typeCode"};
    /** Pay ways of the package (gateway 323 = Google Play), goods of the redeem mall, ad placements (type -> network -> unit). */
    private static final String WAYS = "[{\"typeCode\":\"googleplay\",\"name\":\"Google Play\",\"gateway\":323}]";
    private static final String GOODS = "[{\"goodsId\":1,\"name\":\"Gold x100\",\"price\":100,\"currencyId\":1},"
            + "{\"goodsId\":2,\"name\":\"Gem x10\",\"price\":10,\"currencyId\":2},{\"goodsId\":3,\"name\":\"Gold x500\",\"price\":450,\"currencyId\":1}]";
    private static final String PLACES = "{\"TTRewardVideoAd\":{\"maxpartner\":\"zs-reward-unit\"},"
            + "\"BannerExpressAd\":{\"maxpartner\":\"zs-banner-unit\"},\"InteractionExpressAd\":{\"maxpartner\":\"zs-interstitial-unit\"}}";

    /** Lifetime of the access tokens it issues, in seconds; refresh tokens live 30 days. */
    public static volatile long tokenSeconds = 7200;
    /** What it received and kept, by kind: "order", "delivery", "reward", "Product/report", "ReYun/<Action>", "Log/report", ... */
    public static final Map<String, List<JsonObject>> KEPT = new ConcurrentHashMap<>();

    private static final class Account {
        final String openId = String.valueOf(100000 + ++sSeq);
        String account, password, mobile = "", nickname = "player" + openId, realName, idCard;
        boolean formal, wechat, facebook, google;
        int realNameState;
        final List<String> links = new ArrayList<>();
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** "a:"/"r:"/"t:" + access, refresh or ticket token -> {openId, expiry ms}. */
    private static final Map<String, Object[]> TOKENS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String sKey, sSecret;
    private static RSAPrivateKey sPrivateKey;
    private static int sSeq;

    private PlatformRoutes() {
    }

    public static void install() {
        try {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            sKey = meta(manifest, "ZSCORE_APPKEY");
            sSecret = meta(manifest, "ZSCORE_SECRET");
            byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/host/platform_private_key.txt")));
            sPrivateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new IllegalStateException("platform stand-in: " + e, e);
        }
        StandInServer.route(AUTH, ex -> ex.path.equalsIgnoreCase("/connect/token") ? token(ex.form(), ex.header("Authorization")) : null);
        StandInServer.route(MAIN, PlatformRoutes::answer);
        StandInServer.route(IP, ex -> "/".equals(ex.path) ? Reply.of(200, "text/plain", ex.remote.getBytes(StandardCharsets.UTF_8)) : null);
    }

    /** The last sms code it texted to the mobile (what the phone received), or null. */
    public static synchronized String sms(String mobile) {
        String s = SMS.get(mobile);
        return s == null ? null : s.substring(s.indexOf(':') + 1);
    }

    private static synchronized Reply answer(Exchange ex) throws Exception {
        String path = ex.path.toLowerCase(Locale.ROOT), name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject b = ex.text().trim().startsWith("{") ? JsonParser.parseString(ex.text()).getAsJsonObject() : new JsonObject();
        Map<String, String> q = ex.query();
        // A valid bearer token names the player; the endpoints open to all take the others as anonymous.
        String auth = String.valueOf(ex.header("Authorization"));
        Object[] t = auth.startsWith("Bearer ") ? TOKENS.get("a:" + auth.substring(7)) : null;
        Account me = t == null || (long) t[1] < System.currentTimeMillis() ? null : ACCOUNTS.get((String) t[0]);
        if (path.startsWith("/openplatformdatareport/api/")) {
            String kind = path.contains("/reyun/") ? "ReYun/" + ex.path.substring(ex.path.lastIndexOf('/') + 1)
                    : path.contains("/product/") ? "Product/report" : path.endsWith("batch") ? "Log/report/batch" : "Log/report";
            return keep(kind, b, kind.startsWith("ReYun") ? "Sign" : "signature");
        }
        switch (name) {
            case "regist":
                return regist(b);
            case "sms": {
                String mobile = str(b, "mobile"), key = str(b, "sesskey");
                if (mobile.isEmpty() || key.isEmpty()) return fail(BAD_REQUEST, "mobile and sesskey are required");
                String code = otp(mobile + ":" + key);
                SMS.put(mobile, key + ":" + code);
                System.out.println("server> sms " + mobile + " " + code);
                return ok(null);
            }
            case "resetpassword":
            case "ticket": {
                String mobile = str(b, "Mobile");
                Account a = byMobile(mobile);
                if (!code(mobile, str(b, name.equals("ticket") ? "SmsKey" : "SessKey"), str(b, name.equals("ticket") ? "SmsCode" : "Code"))) {
                    return fail(BAD_CODE, "wrong sms code");
                }
                if (a == null) return fail(BAD_GRANT, "no account with this mobile");
                if (name.equals("ticket")) return ok(new JsonPrimitive(token("t:", a, 300)));
                if (str(b, "Password").isEmpty()) return fail(BAD_REQUEST, "password is required");
                a.password = str(b, "Password");
                return ok(null);
            }
            case "loginconfig":
                if (q.getOrDefault("ChannelSubpackageNumber", "").isEmpty()) return fail(BAD_REQUEST, "no package");
                return ok(JsonParser.parseString("{\"loginModeConfig\":{\"AllowedVisitorsLogin\":true,\"AllowedAccountsLogin\":true,"
                        + "\"AllowedMobilesLogin\":true,\"AllowedWechatsLogin\":false,\"AllowedApplesLogin\":false},"
                        + "\"productChannelSubpackageCustom\":{\"RealNameAuthenticationSwitch\":true,\"AppIDAccountCancellationSwitch\":true},"
                        + "\"logLevel\":3,\"adverReportConfig\":[]}"));
            default:
        }
        if (me == null) return unauthorized();
        switch (name) {
            case "getaccountinfo": {
                JsonObject d = new JsonObject();
                d.addProperty("nickname", me.nickname);
                d.addProperty("mobile", me.mobile);
                d.addProperty("playerId", me.openId);
                d.addProperty("picture", "");
                d.addProperty("isFormal", me.formal);
                d.addProperty("realNameState", me.realNameState);
                d.addProperty("isBindWechat", me.wechat);
                d.addProperty("isBindFacebook", me.facebook);
                d.addProperty("isBindGoogle", me.google);
                return ok(d);
            }
            case "binding":
                return bind(me, b);
            case "updatepassword":
                if (!me.mobile.equals(str(b, "mobile"))) return fail(BAD_REQUEST, "not the account's mobile");
                if (!code(me.mobile, str(b, "smsKey"), str(b, "smsCode"))) return fail(BAD_CODE, "wrong sms code");
                if (str(b, "passWord").isEmpty()) return fail(BAD_REQUEST, "password is required");
                me.password = str(b, "passWord");
                return ok(null);
            case "realnameauthentication":
                if (str(b, "RealName").isEmpty() || !str(b, "IdCard").matches("\\d{17}[\\dXx]")) return fail(BAD_REQUEST, "invalid id card");
                me.realName = str(b, "RealName");
                me.idCard = str(b, "IdCard");
                me.realNameState = 3;
                return ok(null);
            case "thirdpartyrealnameinfo":
                return keep("thirdpartyrealnameinfo", b, "signature");
            case "cancellationappid":
            case "cancellation":
                ACCOUNTS.remove(me.openId);
                TOKENS.values().removeIf(x -> !ACCOUNTS.containsKey((String) x[0]));
                return ok(new JsonPrimitive(true));
            case "getgoodslist": {
                int size = Math.max(1, parseInt(q.get("pageSize"))), page = Math.max(1, parseInt(q.get("pageIndex")));
                JsonArray all = new JsonArray(), list = new JsonArray();
                for (JsonElement g : JsonParser.parseString(GOODS).getAsJsonArray()) {
                    String currency = q.getOrDefault("currencyId", "");
                    if (currency.isEmpty() || currency.equals(g.getAsJsonObject().get("currencyId").getAsString())) all.add(g);
                }
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
                JsonObject d = new JsonObject();
                d.addProperty("total", all.size());
                d.add("list", list);
                return ok(d);
            }
            case "way":
                if (str(b, "channelSubCode").isEmpty()) return fail(BAD_REQUEST, "no channelSubCode");
                return ok(JsonParser.parseString(WAYS));
            case "pay":
                return order(me, b);
            case "google":
                return deliver(me, b);
            case "getclientconfig": {
                JsonObject units = JsonParser.parseString(PLACES).getAsJsonObject().getAsJsonObject(q.getOrDefault("advertisePlaceIdentifying", ""));
                for (String pair : ex.url().substring(ex.url().indexOf('?') + 1).split("&")) {
                    String id = pair.startsWith("advertiseIdentities=") ? URLDecoder.decode(pair.substring(20), StandardCharsets.UTF_8) : "";
                    if (units != null && units.has(id)) {
                        JsonObject d = new JsonObject();
                        d.addProperty("identity", id);
                        d.addProperty("advertisePlaceCode", units.get(id).getAsString());
                        return ok(d);
                    }
                }
                return fail(BAD_REQUEST, "no placement for these networks");
            }
            case "advertisercallback": {
                TreeMap<String, String> m = new TreeMap<>(q);
                String sign = m.remove("sign");
                m.remove("api-version");
                m.put("extra", URLEncoder.encode(m.getOrDefault("extra", ""), StandardCharsets.UTF_8));
                if (!hmac(m).equals(sign)) return fail(BAD_SIGN, "bad sign");
                if (!me.openId.equals(m.get("user_id"))) return fail(BAD_REQUEST, "not the player's reward");
                for (JsonObject r : KEPT.getOrDefault("reward", List.of())) {
                    if (r.get("trans_id").getAsString().equals(m.get("trans_id"))) return fail(DUPLICATE, "reward already given");
                }
                JsonObject r = new JsonObject();
                q.forEach(r::addProperty);
                KEPT.computeIfAbsent("reward", k -> new ArrayList<>()).add(r);
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** POST /connect/token: the OAuth grants, Basic-authenticated with the app key and secret; a flat token answer. */
    private static synchronized Reply token(Map<String, String> f, String auth) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((sKey + ":" + sSecret).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(auth)) return Reply.of(401, "application/json", error(BAD_CLIENT, "invalid_client").toString().getBytes(StandardCharsets.UTF_8));
        Account a;
        String grant = f.getOrDefault("grant_type", "");
        if (grant.equals("openplatformpwd")) {
            a = byAccount(f.get("account"));
            if (a != null && !a.password.equals(f.get("password"))) a = null;
        } else if (grant.equals("smscode")) {
            if (!code(f.get("mobile"), f.get("smsKey"), f.get("smsCode"))) return badGrant(BAD_CODE, "wrong sms code");
            a = byMobile(f.get("mobile"));
        } else if (grant.equals("thirdparty") || grant.equals("oneclick")) {
            String id = grant.equals("oneclick") ? link("oneclick", f.get("ydtoken")) : link(f.get("identification"),
                    f.get(f.containsKey("facebook_token") ? "facebook_token" : f.containsKey("googleplay_idtoken") ? "googleplay_idtoken"
                            : f.containsKey("code") ? "code" : "qq_accesstoken"));
            if (id == null) return badGrant(BAD_GRANT, "unknown third-party token");
            a = linked(id);
            if (a == null) {
                a = create();
                a.formal = true;
                link(a, id);
            }
        } else if (grant.equals("refresh_token")) {
            Object[] t = TOKENS.remove("r:" + f.get("refresh_token"));
            a = t == null || (long) t[1] < System.currentTimeMillis() ? null : ACCOUNTS.get((String) t[0]);
        } else {
            return badGrant(BAD_REQUEST, "unsupported_grant_type");
        }
        if (a == null) return badGrant(BAD_GRANT, "invalid_grant");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token("a:", a, tokenSeconds));
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", tokenSeconds);
        o.addProperty("refresh_token", token("r:", a, 30L * 24 * 3600));
        o.addProperty("openid", a.openId);
        o.addProperty("nickname", a.nickname);
        return Reply.json(o.toString());
    }

    /** POST Player/Regist: type 1 visitor (it makes account and password), 2 mobile (sms code), 4 account. */
    private static Reply regist(JsonObject b) {
        JsonObject p = b.has("payload") && b.get("payload").isJsonObject() ? b.getAsJsonObject("payload") : new JsonObject();
        int type = b.has("type") ? b.get("type").getAsInt() : 0;
        if (!sKey.equals(str(b, "appId"))) return fail(BAD_CLIENT, "unknown app");
        if (type != 1 && type != 2 && type != 4) return fail(BAD_REQUEST, "unknown type");
        String account = str(p, type == 2 ? "mobile" : "account"), password = str(p, "password");
        if (type == 2 && !code(account, str(p, "smsKey"), str(p, "smsCode"))) return fail(BAD_CODE, "wrong sms code");
        if (type != 1 && (account.isEmpty() || type == 4 && password.isEmpty())) return fail(BAD_REQUEST, "account and password are required");
        if (type != 1 && byAccount(account) != null) return fail(TAKEN, "already registered");
        Account a = create();
        a.account = type == 1 ? "guest" + a.openId : account;
        a.password = password.isEmpty() ? hex(16) : password;
        a.formal = type != 1;
        if (type == 2) a.mobile = account;
        JsonObject d = new JsonObject();
        d.addProperty("openId", a.openId);
        d.addProperty("unionId", "u" + a.openId);
        d.addProperty("account", a.account);
        d.addProperty("password", a.password);
        return ok(d);
    }

    /** POST player/binding: 1 mobile (sms code, optional password), 2 WeChat, 3 Facebook, 4 Google; the account becomes formal. */
    private static Reply bind(Account me, JsonObject b) {
        int type = b.has("bindingType") ? b.get("bindingType").getAsInt() : 0;
        if (type == 1) {
            String mobile = str(b, "mobile");
            if (!code(mobile, str(b, "smsKey"), str(b, "smsCode"))) return fail(BAD_CODE, "wrong sms code");
            Account other = byAccount(mobile);
            if (other != null && other != me) return fail(TAKEN, "mobile bound to another account");
            me.mobile = me.account = mobile;
            if (!str(b, "password").isEmpty()) me.password = str(b, "password");
        } else {
            String id = type == 2 ? link("wechat", str(b, "code")) : type == 3 ? link("facebook", str(b, "facebookToken"))
                    : type == 4 ? link("googleplay", str(b, "googleIdToken")) : null;
            if (id == null) return fail(BAD_REQUEST, "unknown binding");
            Account other = linked(id);
            if (other != null && other != me) return fail(TAKEN, "bound to another account");
            link(me, id);
        }
        me.formal = true;
        return ok(null);
    }

    /** POST v2/pay: the sign must decrypt to the order's own fields; answers the gateway of its pay way and its order number. */
    private static Reply order(Account me, JsonObject b) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String k : PAY_KEYS) {
            text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : "null");
        }
        byte[] cipher = Base64.getDecoder().decode(str(b, "sign"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, sPrivateKey);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        int block = (sPrivateKey.getModulus().bitLength() + 7) / 8;
        try {
            for (int i = 0; i < cipher.length; i += block) plain.write(rsa.doFinal(cipher, i, Math.min(block, cipher.length - i)));
        } catch (Exception e) {
            return fail(BAD_SIGN, "sign does not decrypt");
        }
        if (!"RSA".equals(str(b, "signType")) || !text.toString().equals(plain.toString(StandardCharsets.UTF_8))) return fail(BAD_SIGN, "bad sign");
        if (!me.openId.equals(str(b, "openId"))) return fail(BAD_REQUEST, "not the player's order");
        if (str(b, "orderNO").isEmpty() || str(b, "productId").isEmpty() || !b.has("amount") || b.get("amount").getAsBigDecimal().signum() <= 0) {
            return fail(BAD_REQUEST, "orderNO, productId and amount are required");
        }
        JsonObject way = null;
        for (JsonElement w : JsonParser.parseString(WAYS).getAsJsonArray()) {
            if (w.getAsJsonObject().get("typeCode").getAsString().equals(str(b, "typeCode"))) way = w.getAsJsonObject();
        }
        if (way == null) return fail(BAD_REQUEST, "unsupported typeCode");
        List<JsonObject> orders = KEPT.computeIfAbsent("order", k -> new ArrayList<>());
        for (JsonObject o : orders) {
            if (str(o, "openId").equals(me.openId) && str(o, "orderNO").equals(str(b, "orderNO"))) return fail(DUPLICATE, "order already placed");
        }
        String no = "S" + (orders.size() + 1000001);
        JsonObject o = b.deepCopy();
        o.addProperty("serverOrderNO", no);
        orders.add(o);
        JsonObject r = error(0, null);
        r.addProperty("success", true);
        r.addProperty("behavior", 0);
        r.addProperty("gateway", way.get("gateway").getAsInt());
        r.addProperty("orderNO", no);
        r.addProperty("data", "");
        return Reply.json(r.toString());
    }

    /** POST notify/google: delivers the order the purchase names (obfuscatedProfileId); 0 delivered now, 4 delivered before. */
    private static Reply deliver(Account me, JsonObject b) {
        JsonObject purchase = JsonParser.parseString(str(b, "PurchaseData")).getAsJsonObject();
        JsonObject store = JsonParser.parseString(str(purchase, "originalJson")).getAsJsonObject();
        JsonObject o = null;
        for (JsonObject x : KEPT.getOrDefault("order", List.of())) {
            if (str(x, "serverOrderNO").equals(str(store, "obfuscatedProfileId"))) o = x;
        }
        if (o == null || !me.openId.equals(str(o, "openId")) || !str(o, "productId").equals(str(store, "productId"))) {
            return fail(BAD_REQUEST, "no such order");
        }
        boolean before = o.has("purchaseToken");
        o.addProperty("purchaseToken", str(store, "purchaseToken"));
        KEPT.computeIfAbsent("delivery", k -> new ArrayList<>()).add(store);
        JsonObject r = error(before ? 4 : 0, null);
        r.addProperty("success", true);
        return Reply.json(r.toString());
    }

    private static Reply keep(String kind, JsonObject b, String signField) {
        TreeMap<String, String> m = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            JsonElement v = e.getValue();
            if (!e.getKey().equals(signField) && !v.isJsonNull()) m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        if (!hmac(m).equals(str(b, signField))) return fail(BAD_SIGN, "bad " + signField);
        KEPT.computeIfAbsent(kind, k -> new ArrayList<>()).add(b);
        return ok(null);
    }

    private static Account create() {
        Account a = new Account();
        ACCOUNTS.put(a.openId, a);
        return a;
    }

    private static Account byAccount(String account) {
        for (Account a : ACCOUNTS.values()) {
            if (account != null && (account.equals(a.account) || account.equals(a.mobile))) return a;
        }
        return null;
    }

    private static Account byMobile(String mobile) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) return a;
        }
        return null;
    }

    private static Account linked(String id) {
        for (Account a : ACCOUNTS.values()) {
            if (a.links.contains(id)) return a;
        }
        return null;
    }

    private static void link(Account a, String id) {
        a.links.add(id);
        a.facebook |= id.startsWith("facebook:");
        a.google |= id.startsWith("googleplay:");
        a.wechat |= id.startsWith("wechat:");
    }

    /** The user a sign-in token stands for: Facebook tokens carry user_id, Google ID tokens sub; other codes are their own id. */
    private static String link(String provider, String token) {
        if (provider == null || token == null || token.isEmpty()) return null;
        try {
            if (provider.equals("facebook")) {
                return "facebook:" + JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("user_id").getAsString();
            }
            if (provider.equals("googleplay")) {
                return "googleplay:" + JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("sub").getAsString();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return provider + ":" + token;
    }

    /** Checks and uses up the code texted to the mobile for this session key. */
    private static boolean code(String mobile, String key, String code) {
        boolean ok = mobile != null && (key + ":" + code).equals(SMS.get(mobile));
        if (ok) SMS.remove(mobile);
        return ok;
    }

    private static String token(String kind, Account a, long seconds) {
        String t = hex(24);
        TOKENS.put(kind + t, new Object[]{a.openId, System.currentTimeMillis() + seconds * 1000});
        return t;
    }

    private static String otp(String text) {
        byte[] h = mac(text);
        int o = h[h.length - 1] & 0xf;
        int v = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format(Locale.ROOT, "%06d", v % 1000000);
    }

    /** The client's signature: non-null entries sorted by key, k=v joined by '&', HMAC-SHA256 with the app secret, lower-case hex. */
    private static String hmac(TreeMap<String, String> m) {
        StringBuilder text = new StringBuilder();
        m.forEach((k, v) -> {
            if (v != null) text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v);
        });
        StringBuilder hex = new StringBuilder();
        for (byte x : mac(text.toString())) hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }

    private static byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private static String meta(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException(name + " not in the manifest");
        return m.group(1);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code == 0);
        o.addProperty("code", code);
        if (error != null) o.addProperty("error", error);
        return o;
    }

    private static Reply ok(JsonElement data) {
        JsonObject o = error(0, null);
        if (data != null) o.add("data", data);
        return Reply.json(o.toString());
    }

    private static Reply fail(int code, String error) {
        System.out.println("server> refused: " + code + " " + error);
        return Reply.json(error(code, error).toString());
    }

    private static Reply badGrant(int code, String error) {
        System.out.println("server> refused: " + code + " " + error);
        return Reply.of(400, "application/json", error(code, error).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply unauthorized() {
        return Reply.of(401, "application/json", error(NO_TOKEN, "invalid_token").toString().getBytes(StandardCharsets.UTF_8));
    }
}
