/*
 * Drives UPTraceProxy through GameHost from a cold start, then checks what reaches Unity and what
 * reaches the servers. Unity's side is read from UnityPlayer.MESSAGES entries sent to object game,
 * method OnTrace, whose JSON carries a function name and a message. The servers' side is read from
 * AnalyticsRoutes events and ids and from TraceRoutes logins, purchases and installs. init keeps
 * the user id Unity got in uid, and uploaded counts only that user's events, so events left by
 * earlier tests in the shared records do not count.
 */
package com.zaltavik.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.android.installreferrer.api.InstallReferrerClient;
import com.unity3d.player.UnityPlayer;
import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.zaltavik.duration.DurationHandlerImpl;
import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.report.LogReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AnalyticsRoutes;
import standin.GameHost;
import standin.TraceRoutes;

/** Jobs 24-32: the analysis SDK as the game calls it through UPTraceProxy, from the start. */
@RunWith(RobolectricTestRunner.class)
public class UPTraceProxyJobsTest {
    private final List<String> got = new CopyOnWriteArrayList<>();
    private String uid;

    @After
    public void tearDown() {
        // Clears the referrer that installReportWithReferrerAtStart sets, so other tests start
        // without one.
        InstallReferrerClient.setInstallReferrer(null, 0);
    }

    private static Object call(String line) throws Exception {
        // Every call line is prefixed with UPTraceProxy, so tests pass only the method and its
        // arguments.
        return GameHost.call("UPTraceProxy." + line);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // At most 301 rounds of 100 ms each before the test fails.
            if (i > 300) fail("timed out");
            GameHost.idle(100);
        }
    }

    /** The payload Unity got last for this function, or null. */
    private static String unity(String function) {
        String last = null;
        // Scans a copy of the messages, and the last match wins, so a later answer for the same
        // function replaces an earlier one.
        for (String[] m : UnityPlayer.MESSAGES.toArray(new String[0][])) {
            try {
                JSONObject json = new JSONObject(m[2]);
                if (m[0].equals("game") && m[1].equals("OnTrace") && json.getString(ParamKeys.FUNCTION_KEY).equals(function)) {
                    last = json.getString(ParamKeys.MESSAGE_KEY);
                }
            } catch (Exception e) {
                // not a message of the bridge
            }
        }
        return last;
    }

    /** Job 24 from the start; keeps the user id Unity got. */
    private void init() throws Exception {
        GameHost.launch();
        // Answers go to the game object's OnTrace method, which unity filters on.
        call("initTrace|game|OnTrace|P1|C1|1");
        await(() -> unity(UPTraceProxy.ON_TASDK_INIT_SUCCESS) != null);
        uid = unity(UPTraceProxy.ON_TASDK_INIT_SUCCESS);
    }

    /** Uploaded events of this user with this key whose value holds each part. */
    private int uploaded(String key, String... parts) {
        int n = 0;
        for (String[] e : AnalyticsRoutes.EVENTS) {
            boolean all = e[0].equals(uid) && e[2].equals(key);
            // Every part must be a substring of the value; with no parts, only the user id and key
            // are checked.
            for (String part : parts) all &= e[3].contains(part);
            n += all ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initTraceAnswersUnityWithTheServersUserId() throws Exception {
        init();
        // The id Unity got must be one the server handed out, and getUserId must return the same
        // one.
        assertTrue(AnalyticsRoutes.USERS.containsValue(uid));
        assertEquals(uid, call("getUserId"));
    }

    @Test
    public void eventsAreUploaded() throws Exception {
        init();
        call("logKey|k1");
        call("logString|k2|v2");
        call("countKey|k3");
        // The second map entry has an empty key; only the leading a:1 is checked.
        call("logMap|k4|{\"array\":[{\"k\":\"a\",\"v\":\"1\"},{\"k\":\"\",\"v\":\"2\"}]}");
        // Each of the four expected uploads must appear exactly once, so the sum is 4.
        await(() -> uploaded("k1") + uploaded("k2", "v2") + uploaded("k3", "1") + uploaded("k4", "[a:1") == 4);
    }

    @Test
    public void identityReachesTheServer() throws Exception {
        init();
        // the analysis plugin sent the AppsFlyer id at start; a second id while that request runs is dropped
        await(() -> AnalyticsRoutes.AFIDS.containsKey(uid));
        // Waiting a further second lets the id request from start finish, so AF1 is not dropped.
        GameHost.idle(1000);
        call("setAFId|AF1");
        call("setFirebaseId|FB1");
        await(() -> "AF1".equals(AnalyticsRoutes.AFIDS.get(uid)) && "FB1".equals(AnalyticsRoutes.FIREBASE_IDS.get(uid)));
    }

    @Test
    public void dataQueriesAnswerUnity() throws Exception {
        init();
        call("getABTestData");
        call("getDLData|{\"af_status\":\"Organic\",\"deep_link_value\":\"deep\"}");
        call("getConversionData|{\"af_status\":\"Non-organic\",\"campaign\":\"c9\"}");
        call("getPayUserLayer");
        call("getUserAdLayer");
        // All five callbacks must have answered before either value is checked.
        await(() -> unity(UPTraceProxy.ON_USER_AD_LAYER_SUCCESS) != null && unity(UPTraceProxy.ON_PAY_USER_LAYER_SUCCESS) != null
                && unity(UPTraceProxy.ON_AB_TEST_DATA_SUCCESS) != null && unity(UPTraceProxy.AF_ON_CONVERSION_DATA_SUCCESS) != null
                && unity(UPTraceProxy.ON_USER_DL_DATA_SUCCESS) != null);
        assertEquals("deep", unity(UPTraceProxy.ON_USER_DL_DATA_SUCCESS));
        assertEquals("c9", unity(UPTraceProxy.AF_ON_CONVERSION_DATA_SUCCESS));
    }

    /** Job 28: every login form reaches the trace server; a refused one fails and is logged as failed, not as success. */
    @Test
    public void loginTraceForEachForm() throws Exception {
        // The listener is set before init so every login's outcome reaches got.
        ALYLogin.setLoginListener(new ALYLoginOuterListener() {
            public void onSuccess(String loginType) { got.add("ok " + loginType); }
            public void onFail(String loginType, String msg) { got.add("fail " + loginType + " " + msg); }
        });
        init();
        String[] calls = {"guestLogin|p1", "commonLogin|line|p1|ltok|{\"array\":[{\"k\":\"level\",\"v\":\"3\"}]}",
                "huaWeiLogin|app|cp|srv1|p1|sign|3|123|Name", "facebookLogin|p1|fbid|fbtok", "twitterLogin|p1|42|tw|twtok",
                "portalLogin|p1|portal9", "loginWithAASDK|aa|acc1|gg1|aatok|{\"array\":[{\"k\":\"vip\",\"v\":\"2\"}]}"};
        String[] types = {"guest", "line", "huawei", "facebook", "twitter", "portal", "aa"};
        for (int i = 0; i < calls.length; i++) {
            // The size before the call makes LOGINS.get(n) this call's trace.
            int n = TraceRoutes.LOGINS.size();
            call(calls[i]);
            await(() -> TraceRoutes.LOGINS.size() > n);
            Map<String, String> trace = TraceRoutes.LOGINS.get(n);
            assertEquals(types[i], trace.get(ParamKeys.KEY_LOGIN_TYPE));
            assertEquals(uid, trace.get(ParamKeys.KEY_USER_ID));
        }
        // Of the seven logins, size - 6 is the second, commonLogin, whose extra map gave level 3.
        assertEquals("3", TraceRoutes.LOGINS.get(TraceRoutes.LOGINS.size() - 6).get("level"));
        // The last trace is loginWithAASDK, which must carry its ggid.
        assertEquals("gg1", TraceRoutes.LOGINS.get(TraceRoutes.LOGINS.size() - 1).get(ParamKeys.KEY_GGID));
        await(() -> got.contains("ok aa") && got.contains("ok guest"));
        // each accepted login logged its success and no failure (a first send is no retry)
        String twitter = ParamKeys.KEY_METHOD + ":twitter", failed = ParamKeys.KEY_SUCCESS + ":0";
        // Seven accepted logins give seven success events, and none may be logged as failed.
        await(() -> uploaded(ParamKeys.EVENT_LOGIN_RESULT, ParamKeys.KEY_SUCCESS + ":1") == 7);
        assertEquals(0, uploaded(ParamKeys.EVENT_LOGIN_RESULT, failed));

        // a token the server refuses: its 4 retries and the give-up are each logged as failed
        call("twitterLogin|p2|abc|tw|twtok");
        // Four retries and the give-up make five failed events for this method.
        await(() -> uploaded(ParamKeys.EVENT_LOGIN_RESULT, twitter, failed) == 5);
        assertTrue(got.toString(), got.contains("fail twitter 400:{\"" + ParamKeys.KEY_STATUS + "\":400,\"message\":\"bad login\"}"));
        // The only successful twitter event is still the one from the accepted login earlier.
        assertEquals(1, uploaded(ParamKeys.EVENT_LOGIN_RESULT, twitter, ParamKeys.KEY_SUCCESS + ":1"));
    }

    /** Job 28 offline: a login given again while offline replaces the first one; the reconnect sends it once. */
    @Test
    public void loginGivenTwiceOfflineIsSentOnce() throws Exception {
        init();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, both logins must wait rather than be sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        int n = TraceRoutes.LOGINS.size();
        call("guestLogin|p7");
        call("guestLogin|p7");
        // Runs the controller's queued work while still offline, so both logins are handled before
        // the reconnect.
        shadowOf(AnalysisController.getInstance().getHandler().getLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> TraceRoutes.LOGINS.size() > n);
        // Two more seconds would catch a late second send; exactly one new trace must exist.
        GameHost.idle(2000);
        assertEquals(n + 1, TraceRoutes.LOGINS.size());
    }

    /** Job 29: the purchase report with its server and extra map. */
    @Test
    public void purchaseReport() throws Exception {
        LogReporter.getInstance().setOuterListener(new ZFReporterOuterListener() {
            public void onSuccess() { got.add("ok"); }
            public void onFail(String msg) { got.add(msg); }
        });
        init();
        // Arguments: account, server, receipt JSON with the orderId, signature and extra map in
        // array form.
        call("logReportWithServerAndExtraJson|acc1|s9|{\"orderId\":\"GPA.4\"}|sig|{\"array\":[{\"k\":\"vip\",\"v\":\"2\"}]}");
        await(() -> !got.isEmpty());
        assertEquals("[ok]", got.toString());
        // Purchases are recorded by order id.
        Map<String, String> report = TraceRoutes.PURCHASES.get("GPA.4");
        // The extra map's array form must reach the server as a plain JSON object.
        assertEquals(uid + " s9 {\"vip\":\"2\"}", report.get(ParamKeys.KEY_USER_OR_APP_ID) + " " + report.get(ParamKeys.KEY_GAME_SERVER)
                + " " + report.get(ParamKeys.KEY_EXTRA_MAP));
        assertTrue(new JSONObject(report.get(ParamKeys.KEY_DEVICE_INFO)).getString("resolution").matches("\\d+x\\d+"));
    }

    /** Job 30: the play-time schedule runs from initReport, stops on pause and runs again on resume. */
    @Test
    public void playTime() throws Exception {
        init();
        // Pausing before initReport shows the check is started by initReport and not by a resume.
        call("onAppPause");
        call("initReport|s1|z1|u1|gg1");
        // The duration handler is a private static field, reached by reflection to read its queue.
        Field f = DurationHandlerImpl.class.getDeclaredField("sWorkHandler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(null);
        // each check waits until the duration thread has run what is due: while it handles the check (message 1)
        // and has not posted the next one yet, none is queued
        ShadowLooper duration = shadowOf(handler.getLooper());
        // Idling runs what is due, so the next check is posted before hasMessages looks.
        duration.idle();
        assertTrue(handler.hasMessages(1));
        call("onAppPause");
        duration.idle();
        assertFalse(handler.hasMessages(1));
        call("onAppResume");
        duration.idle();
        assertTrue(handler.hasMessages(1));
        // a second resume without a pause restarts the check and adds no second one
        call("onAppResume");
        duration.idle();
        // Exactly one message queued after the second resume: the check was restarted, not
        // doubled.
        assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(handler.getLooper().getQueue())).internalGetSize());
    }

    /** Job 31. */
    @Test
    public void showHelperAndHasClass() throws Exception {
        init();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        call("showHelper||C1");
        // An empty product id shows no dialog, so the latest dialog is still the one from before.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        call("showHelper|P1|C1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
        assertTrue(text, dialog.isShowing() && text.contains("productId: P1") && text.contains("userId: " + uid));
        // hasClass answers a Boolean, compared with true and false as objects.
        assertEquals(true, call("hasClass|com.zaltavik.sdk.ext.TaSdkHelper"));
        assertEquals(false, call("hasClass|com.zaltavik.sdk.ext.NoHelper"));
    }

    /** Job 32: at start the store's referrer is kept and the install report carries it, once, as a new install. */
    @Test
    public void installReportWithReferrerAtStart() throws Exception {
        // The referrer holds pid and utm fields and a click time in seconds; tearDown clears it.
        InstallReferrerClient.setInstallReferrer("utm_source=fb&utm_medium=cpc&pid=fb_ads", 1700000000L);
        init();
        // The flag is set to 1 once the install report has been sent.
        await(() -> "1".equals(ContextUtils.getString(ParamKeys.INSTALL_SENT_KEY)));
        Map<String, String> install = null;
        // The install for this user is found by scanning, since the records are kept under another
        // key.
        for (Map<String, String> m : TraceRoutes.INSTALLS.values()) {
            if (uid.equals(m.get(ParamKeys.PARAM_USER_ID))) install = m;
        }
        // The pid, both utm fields and the click time come from the referrer; the source type must
        // be SOURCE_OTHER.
        assertEquals("fb_ads fb cpc 1700000000 " + ParamKeys.SOURCE_OTHER, install.get(ParamKeys.PARAM_PID) + " " + install.get("utm_source")
                + " " + install.get("utm_medium") + " " + install.get(ParamKeys.PARAM_CLICK_TIME) + " " + install.get(ParamKeys.PARAM_SOURCE_TYPE));
        assertEquals(ALYAnalysis.getOpenId(RuntimeEnvironment.getApplication()), install.get(ParamKeys.PARAM_OPEN_ID));
        assertTrue(ContextUtils.getBoolean("SHARE_HANCE_KEY_INSTALL_REPORT"));
    }
}
