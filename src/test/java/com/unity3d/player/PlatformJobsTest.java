/*
 * Drives the platform jobs the way the game does, by feeding calls-file lines to GameHost.call or
 * calling UnityPlayerActivity methods directly. Answers are read back from UnityPlayer.MESSAGES,
 * where each entry's third element is a JSON object with the callback key, Code and Result. Each
 * test walks one user story in order, and later steps depend on state left by earlier ones: the
 * signed-in account, sent SMS sessions, changed passwords and kept orders. PlatformRoutes supplies
 * the SMS code for a mobile and the token lifetime. Its KEPT map holds, per route, the records the
 * server side stored, and the tests search it to confirm what was sent.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.solratec.opencore.ZSOpenCore;
import com.solratec.zsopensdk.ZSController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GameHost;
import standin.PlatformRoutes;

/** Jobs 3-10 and 15 as the game calls them on UnityPlayerActivity, against the publisher's servers (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * Set before every test. signInAs delivers screen results to it, and the pay test runs
     * onResume on it.
     */
    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        game = GameHost.start();
    }

    /** The answers the game got under a callback key (CbKey or EventName), waiting up to 10 s for the n-th. */
    private static List<JSONObject> answers(String key, int n) throws Exception {
        // Each round rebuilds the list from all messages so far while holding the MESSAGES lock. A
        // message matches when its CbKey, or its EventName when it has no CbKey, equals key. m[2]
        // must parse as JSON, or the scan throws.
        for (int i = 0; ; i++) {
            List<JSONObject> got = new ArrayList<>();
            synchronized (UnityPlayer.MESSAGES) {
                for (String[] m : UnityPlayer.MESSAGES) {
                    JSONObject o = new JSONObject(m[2]);
                    if (key.equals(o.optString("CbKey", o.optString("EventName")))) got.add(o);
                }
            }
            // Returns once n matches are in, or after the scan with i at 200 (about 10 s of 50 ms
            // idles), possibly with fewer than n. With n of 0 the first scan returns at once, so
            // answers(key, 0).size() checks that nothing has arrived so far.
            if (got.size() >= n || i == 200) return got;
            GameHost.idle(50);
        }
    }

    /** Runs one calls-file line (its callback key is unique) and returns the Result after checking the Code. */
    private static String expect(int code, String line) throws Exception {
        GameHost.call(line);
        // Finds the callback key. Lines whose function ends in _CSharp carry it second, as p11 in
        // getReportBatchID_CSharp|p11|0; the others carry it fourth, as v2 in
        // queryAccount|Game|Query|v2.
        String[] p = line.split("\\|");
        List<JSONObject> got = answers(p[0].endsWith("_CSharp") ? p[1] : p[3], 1);
        // The line itself is the assertion message, so a failing step names itself. An unanswered
        // line fails on get(0) after the 10 s wait.
        assertEquals(line, code, got.get(0).getInt("Code"));
        return got.get(0).getString("Result");
    }

    /**
     * entries supplies the type value and the rest of that object. For example, the entries
     * 2,"valueType":"number"} give [{"key":"type","value":2,"valueType":"number"}]. Callers can
     * add further objects after that closing brace.
     */
    private static String login(String key, String entries) {
        return "login|Game|Login|" + key + "|[{\"key\":\"type\",\"value\":" + entries + "]";
    }

    /**
     * The session becomes the smsKey. A later bind, password change or mobile login must present
     * the same session, as the v7 and v8 pair shows.
     */
    private static String sms(String key, String mobile, String session) {
        return "sendSMS|Game|Sms|" + key + "|{\"mobile\":\"" + mobile + "\",\"type\":1,\"smsProvider\":1,\"smsKey\":\"" + session + "\"}";
    }

    /**
     * The code always comes from PlatformRoutes.sms for the mobile, so in these calls only the
     * session and the password vary.
     */
    private static String smsJson(String mobile, String session, String password) {
        return "{\"mobile\":\"" + mobile + "\",\"smsCode\":\"" + PlatformRoutes.sms(mobile) + "\",\"smsKey\":\"" + session + "\",\"password\":\"" + password + "\"}";
    }

    /** The sign-in screen the last call opened, answered as the user would: signed in as user, or closed when null. */
    private void signInAs(String user) {
        // Idling first lets the posted login start its screen; getNextStartedActivityForResult
        // then takes that start off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult f = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        if (f == null) return; // still signed in from before
        // The reply reuses the screen's own intent with the account name added; a null user
        // cancels the screen instead.
        shadowOf(game).receiveResult(f.intent, user == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent(f.intent).putExtra(AccountManager.KEY_ACCOUNT_NAME, user));
    }

    @Test
    public void visitorBindsMobileChangesPasswordsAndRefreshesAnOldToken() throws Exception {
        // The suffix is 10000 plus the clock modulo 10000, so 2345 gives 139000012345. Repeated
        // runs therefore seldom reuse a mobile the server side already holds.
        String mobile = "1390000" + (System.nanoTime() % 10000 + 10000);
        // A type 2 login needs no credentials. Its Result is the access token, kept to compare
        // with later getAccessToken answers.
        String token = expect(0, login("v1", "2,\"valueType\":\"number\"}"));
        JSONObject info = new JSONObject(expect(0, "queryAccount|Game|Query|v2"));
        // Before the bind at v8, the account is not formal; after it, v11 finds it formal.
        assertEquals(false, info.getBoolean("isFormal"));
        assertTrue(expect(0, "getAccountInfos|Game|Infos|v3").contains(info.getString("openId")));
        assertEquals(info.toString(), new JSONObject(expect(0, "getAccountInfo|Game|Info|v4")).toString());
        // doClearVisitor's Result is the string 0, not a number.
        assertEquals("0", expect(0, "doClearVisitor|Game|Clear|v5"));

        expect(0, sms("v6", mobile, "s1"));
        // Session s0 was never sent, so this bind is refused with 1003 although the code is right.
        // The same request with s1, the session just sent, succeeds.
        expect(1003, "doPromoteByMobile|Game|Bind|v7|" + smsJson(mobile, "s0", "pw1"));
        expect(0, "doPromoteByMobile|Game|Bind|v8|" + smsJson(mobile, "s1", "pw1"));
        // The two ID numbers differ only in their last character. The first is refused with
        // 2050021 and the second is accepted, after which the account reports realNameState 3.
        expect(2050021, "bindIDCard|Game|IdCard|v9|{\"realName\":\"Li Lei\",\"ID\":\"110105194912310021\"}");
        expect(0, "bindIDCard|Game|IdCard|v10|{\"realName\":\"Li Lei\",\"ID\":\"11010519491231002X\"}");
        info = new JSONObject(expect(0, "queryAccount|Game|Query|v11"));
        assertEquals(true, info.getBoolean("isFormal"));
        assertEquals(3, info.getInt("realNameState"));
        // Each password change takes a fresh SMS session: s2 for the update to pw2, and s3 for the
        // reset to pw3.
        expect(0, sms("v12", mobile, "s2"));
        expect(0, "doUpdatePassword|Game|Update|v13|" + smsJson(mobile, "s2", "pw2"));
        expect(0, sms("v14", mobile, "s3"));
        expect(0, "doResetPassword|Game|Reset|v15|" + smsJson(mobile, "s3", "pw3"));
        // Type 3 entries with the mobile as the account. They are left open at the password value,
        // so each use appends its own password and closing brace.
        String account = "3,\"valueType\":\"number\"},{\"key\":\"account\",\"value\":\"" + mobile + "\",\"valueType\":\"string\"},"
                + "{\"key\":\"password\",\"valueType\":\"string\",\"value\":";
        // The token from the first login is still the current one after the bind and both password
        // changes.
        assertEquals(token, expect(0, "getAccessToken|Game|Token|v16"));
        // The reset replaced pw2, so logging in with it fails with 1002.
        expect(1002, login("v17", account + "\"pw2\"}"));

        // A token lifetime of 1 s makes the v18 token expire during the idle below. The finally
        // restores 7200 even if the login fails, so later steps and tests get long-lived tokens.
        PlatformRoutes.tokenSeconds = 1;
        try {
            token = expect(0, login("v18", account + "\"pw3\"}"));
        } finally {
            PlatformRoutes.tokenSeconds = 7200;
        }
        // 1200 ms outlasts the 1 s lifetime, so getAccessToken has to return a new token, still
        // for the same openId.
        GameHost.idle(1200);
        String fresh = expect(0, "getAccessToken|Game|Token|v19");
        assertNotEquals(token, fresh);
        assertEquals(info.getString("openId"), new JSONObject(expect(0, "queryAccount|Game|Query|v20")).getString("openId"));
        // the tokens of the login and the refresh and the ID number stay out of the log
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            assertFalse(l.msg, l.msg.contains(token) || l.msg.contains(fresh) || l.msg.contains("11010519491231002X"));
        }
    }

    @Test
    public void everyLoginTypeWithTheNoticesSwitchExitAndLogout() throws Exception {
        // Name and mobile vary with the clock, so the registrations at t1 and t5 meet no existing
        // account.
        String mobile = "1370000" + (System.nanoTime() % 10000 + 10000), name = "alice" + System.nanoTime();
        // Registers the four notices under the keys nLogin, nLogout, nSwitch and nExit, for
        // example registLoginNotify|Game|OnLogin|nLogin; their answers are checked at the end.
        for (String notice : new String[]{"Login", "Logout", "Switch", "Exit"}) {
            GameHost.call("regist" + notice + "Notify|Game|On" + notice + "|n" + notice);
        }
        String account = "3,\"valueType\":\"number\"},{\"key\":\"account\",\"value\":\"" + name + "\",\"valueType\":\"string\"},"
                + "{\"key\":\"password\",\"value\":\"wonderland\",\"valueType\":\"string\"}";
        expect(0, login("t1", account + ",{\"key\":\"regist\",\"value\":true,\"valueType\":\"boolean\"}"));
        // Registering the same name a second time is refused with 1004. A plain type 3 login with
        // that name then succeeds.
        expect(1004, login("t2", account + ",{\"key\":\"regist\",\"value\":true,\"valueType\":\"boolean\"}"));
        expect(0, login("t3", account));
        expect(0, sms("t4", mobile, "r1"));
        // Type 1 entries with two slots: the session number after r, and the SMS code.
        // String.format(byMobile, 1, code) therefore sends smskey r1 with this mobile's code.
        String byMobile = "1,\"valueType\":\"number\"},{\"key\":\"mobile\",\"value\":\"" + mobile + "\",\"valueType\":\"string\"},"
                + "{\"key\":\"smskey\",\"value\":\"r%s\",\"valueType\":\"string\"},{\"key\":\"smscode\",\"value\":\"%s\",\"valueType\":\"string\"}";
        // The first mobile login registers under session r1. The second, under the new session r2,
        // logs in without regist and returns the token.
        expect(0, login("t5", String.format(byMobile, 1, PlatformRoutes.sms(mobile)) + ",{\"key\":\"regist\",\"value\":true,\"valueType\":\"boolean\"}"));
        expect(0, sms("t6", mobile, "r2"));
        String token = expect(0, login("t7", String.format(byMobile, 2, PlatformRoutes.sms(mobile))));
        String openId = new JSONObject(expect(0, "queryAccount|Game|Query|t8")).getString("openId");
        // The openid of the account just queried, placed after a bare type number and reused for
        // types 6, 5 and 4.
        String cached = "\"valueType\":\"number\"},{\"key\":\"openid\",\"value\":\"" + openId + "\",\"valueType\":\"string\"}";
        // Type 6 with the openid gives back the current token, type 5 gives a different one, and
        // type 4 succeeds.
        assertEquals(token, expect(0, login("t9", "6," + cached)));
        assertNotEquals(token, expect(0, login("t10", "5," + cached)));
        expect(0, login("t11", "4," + cached));

        // Called on the activity directly so that signInAs can answer the sign-in screen this
        // login opens. Its answer is therefore read with answers, not expect.
        game.login("Game", "Login", "t12", "[{\"key\":\"type\",\"value\":9,\"valueType\":\"number\"}]");
        signInAs("ann@example.com");
        assertEquals(0, answers("t12", 1).get(0).getInt("Code"));
        assertTrue(new JSONObject(expect(0, "queryAccount|Game|Query|t13")).getBoolean("isBindFacebook"));
        game.login("Game", "Login", "t14c", "[{\"key\":\"type\",\"value\":10,\"valueType\":\"number\"}]");
        signInAs(null);
        // Type 10 with its screen closed fails with 2050045. The retry, signed in, succeeds, and
        // the account then shows Google bound but not Facebook.
        assertEquals(2050045, answers("t14c", 1).get(0).getInt("Code"));
        game.login("Game", "Login", "t14", "[{\"key\":\"type\",\"value\":10,\"valueType\":\"number\"}]");
        signInAs("bob@example.com");
        assertEquals(0, answers("t14", 1).get(0).getInt("Code"));
        JSONObject google = new JSONObject(expect(0, "queryAccount|Game|Query|t15"));
        assertTrue(google.getBoolean("isBindGoogle") && !google.getBoolean("isBindFacebook"));
        // Promoting by Facebook opens a sign-in screen too; afterwards the account reports
        // Facebook bound.
        game.doPromoteByFaceBook("Game", "PromoteFB", "t16");
        signInAs("cid@example.com");
        assertEquals(0, answers("t16", 1).get(0).getInt("Code"));
        assertTrue(new JSONObject(expect(0, "queryAccount|Game|Query|t17")).getBoolean("isBindFacebook"));
        // Types 7 and 8 are refused, with 2050001 and 2010009.
        expect(2050001, login("t18", "7,\"valueType\":\"number\"}"));
        expect(2010009, login("t19", "8,\"valueType\":\"number\"}"));
        // Thirteen is the number of login calls above, refused ones included. So every login
        // answer also reached the nLogin notice, and the promote at t16 did not, or the size would
        // be 14.
        assertEquals(13, answers("nLogin", 13).size());

        GameHost.call("doSwitchAccount|Game|Switch|t20");
        // The switch notice carries 2050015. doExit answers unsupported under its own key and
        // sends no exit notice, which answers with n of 0 checks.
        assertEquals(2050015, answers("nSwitch", 1).get(0).getInt("Code"));
        assertEquals("unsupported", expect(0, "doExit|Game|Exit|t21"));
        assertEquals(0, answers("nExit", 0).size());
        // the user logs out while the account query's answer is on its way: it is refused as logged out
        synchronized (ZSController.getInstance()) {
            GameHost.call("queryAccount|Game|Query|t22q");
            for (int i = 0; i < 200 && Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.toString(e.getValue()).contains("handleQueryAccount")); i++) GameHost.idle(10);
            expect(0, "doLogout|Game|Logout|t22");
        }
        // Released after the logout, the query answers 2050020, and the logout notice reports 0.
        assertEquals(2050020, answers("t22q", 1).get(0).getInt("Code"));
        assertEquals(0, answers("nLogout", 1).get(0).getInt("Code"));
        // With no one logged in, getAccessToken is refused with the same 2050020.
        expect(2050020, "getAccessToken|Game|Token|t23");
    }

    @Test
    public void payWaysGoodsUnpaidOrderReportsAndRewardVideo() throws Exception {
        // Two slots, the callback key and the orderNO. At p7a, typeCode googleplay is stripped out
        // to send an order without a pay type.
        String pay = "doPay|Game|Pay|%s|{\"amount\":0.99,\"currencyCode\":\"USD\",\"name\":\"60 gems\",\"desc\":\"gem pack\","
                + "\"productId\":\"zs.gems.60\",\"quantity\":1,\"orderNO\":\"%s\",\"typeCode\":\"googleplay\"}";
        expect(0, login("p1", "2,\"valueType\":\"number\"}"));
        // getPayWay lists gateway 323, and getPayWayEx for 0.99 gives the identical answer.
        assertTrue(expect(0, "getPayWay|Game|PayWay|p2").contains("\"gateway\":323"));
        assertEquals(expect(0, "getPayWay|Game|PayWay|p3"), expect(0, "getPayWayEx|Game|PayWay|p4|{\"amount\":0.99}"));
        // One item per page, second page: of the 2 goods, that page holds the one with goodsId 3.
        JSONObject goods = new JSONObject(expect(0, "getGoodsList|Game|Goods|p5|{\"pageSize\":1,\"pageIndex\":2,\"currencyId\":1}"));
        assertEquals(2, goods.getInt("total"));
        assertEquals(3, goods.getJSONArray("list").getJSONObject(0).getInt("goodsId"));
        // Before any product is put in BillingClient.products, the price list fails with 2050105.
        expect(2050105, "getGooglePriceList|Game|Prices|p6|[\"zs.gems.60\"]");
        // the publisher sets the product up in the store: its price is listed, and its payment sheet is closed unpaid
        BillingClient.products.put("zs.gems.60", new ProductDetails("zs.gems.60", "60 gems", "$0.99"));
        // With one known and one unknown product, the list still succeeds and carries the known
        // price.
        assertTrue(expect(0, "getGooglePriceList|Game|Prices|p6b|[\"zs.gems.60\",\"zs.gems.none\"]").contains("\"price\":\"$0.99\""));
        String order = "G" + System.nanoTime();
        // an order without a pay type goes to the server, which refuses it
        expect(1006, String.format(pay.replace(",\"typeCode\":\"googleplay\"", ""), "p7a", order));
        // With the pay type set, the store sheet opens and closes unpaid, giving 2050004. The
        // order itself is still found among the kept orders just below.
        expect(2050004, String.format(pay, "p7", order));
        String placed = null;
        // Takes serverOrderNO from the kept order whose orderNO matches. The last match wins, and
        // placed stays null if none matches.
        for (JsonObject o : PlatformRoutes.KEPT.get("order")) placed = order.equals(o.get("orderNO").getAsString()) ? o.get("serverOrderNO").getAsString() : placed;
        // the user paid after all (only a test's own call makes a purchase exist): on resume it is delivered, then consumed
        BillingClient.purchases.add(new Purchase("{\"productId\":\"zs.gems.60\",\"purchaseToken\":\"t" + order
                + "\",\"obfuscatedProfileId\":\"" + placed + "\"}", "signature"));
        // onResume runs on the UI thread. The loop then idles up to 100 times 50 ms until the
        // purchase list is empty, and the assertion fails if it never empties.
        game.runOnUiThread(() -> ZSOpenCore.getInstance().onResume(game));
        for (int i = 0; i < 100 && !BillingClient.purchases.isEmpty(); i++) GameHost.idle(50);
        assertTrue(BillingClient.purchases.isEmpty());
        // With the purchase consumed, both third-party purchase queries answer 0.
        assertEquals("0", expect(0, "doQueryPurchasesThird|Game|Query|p8"));
        assertEquals("0", expect(0, "thirdQueryPurchases|Game|Query|p9"));

        // The batch from the call with 1 is what both calls with 0 return: directly from
        // GameHost.call for the Ea form, and under p11 for the _CSharp form.
        String batch = expect(0, "getReportBatchID|Game|Batch|p10|1");
        assertEquals(batch, GameHost.call("getReportBatchIDEa|0"));
        assertEquals(batch, expect(0, "getReportBatchID_CSharp|p11|0"));
        // Sent with an empty batchID. The search below still expects a kept report with the
        // current batch and level 3, which only this report carries, so the empty id must be
        // filled with the current batch.
        expect(0, "reportProduct|Game|Report|p12|{\"batchID\":\"\",\"nodeType\":500,\"nodeState\":1,\"errorMsg\":\"success\",\"extendField\":\"{\\\"level\\\":3}\"}");
        expect(0, "reportProduct_CSharp|p13|{\"batchID\":\"b7\",\"nodeType\":510,\"nodeState\":0,\"errorMsg\":\"errorcode: 7\"}");
        GameHost.call("reportData|Game|Data|p14|{\"roleid\":111}");
        boolean reported = false;
        // ORs over every kept report, so one match anywhere passes.
        for (JsonObject r : PlatformRoutes.KEPT.get("Product/report")) {
            reported |= batch.equals(r.get("batchID").getAsString()) && r.get("extendField").getAsString().contains("\"level\":3");
        }
        assertTrue(reported);

        // Reward records are counted first, so the one this video adds sits at index rewards.
        int rewards = PlatformRoutes.KEPT.getOrDefault("reward", List.of()).size();
        GameHost.call("registPermanentCallBack|Game|OnVideo|p15|ADVERTVideo");
        // The video answers four times under p16, with codes 0, 1, 3 and 2 in that order, and the
        // permanent callback p15 receives all four too.
        GameHost.call("ADVERTVideo|Game|Video|p16|{\"rewardName\":\"gold & gems\",\"rewardNum\":5}");
        List<Integer> codes = new ArrayList<>();
        for (JSONObject a : answers("p16", 4)) codes.add(a.getInt("Code"));
        assertEquals(List.of(0, 1, 3, 2), codes);
        assertEquals(4, answers("p15", 4).size());
        // Waits up to 5 s for the new reward record. Its amount and name come from rewardNum and
        // rewardName.
        for (int i = 0; i < 100 && PlatformRoutes.KEPT.getOrDefault("reward", List.of()).size() == rewards; i++) GameHost.idle(50);
        assertEquals("5", PlatformRoutes.KEPT.get("reward").get(rewards).get("reward_amount").getAsString());
        assertEquals("gold & gems", PlatformRoutes.KEPT.get("reward").get(rewards).get("reward_name").getAsString());
        expect(0, "doLogout|Game|Logout|p17");
        // After logout, paying is refused with 2050020.
        expect(2050020, String.format(pay, "p18", "G0"));
    }
}
