/*
 * Tests the analysis SDK through ALYSDKFacade and its parts, mostly in a bare Application so only
 * this SDK runs, with AnalyticsRoutes and TraceRoutes recording what reaches the servers. fresh
 * clears the SDK's preferences and the recorded events and lets uploads succeed; init then
 * registers the product and waits for the user id listener. await and idle advance the main looper
 * 100 ms at a time and sleep briefly so background threads can work. event reads what the server
 * got, rows reads the local events table that still waits to be sent, and got collects every
 * listener callback as a text line.
 */
package com.zaltavik.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;

import com.solratec.opencore.ZSApplication;
import com.zaltavik.analysis.basicdata.DataResultListener;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.deviceinfo.DeviceInfoTask;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerRequest;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.connectivity.ConnectionListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.upload.queue.RequestQueue;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AnalyticsRoutes;
import standin.GameHost;
import standin.TraceRoutes;

/** Job 11 through the analysis plugin, and the rules jobs 24-27 rest on, as UPTraceProxy reaches ALYSDKFacade. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalysisSdkTest {
    /**
     * Copy-on-write lets await and assertions read the list while callbacks are still adding to
     * it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install of the analysis SDK alone. */
    private void fresh() {
        // commit writes synchronously, so the next initialize cannot read values left by an
        // earlier test.
        app.getSharedPreferences("aly_analysis_prefs", 0).edit().clear().commit();
        AnalyticsRoutes.EVENTS.clear();
        // A test that sets uploadDown to true makes uploads fail until it is set back; resetting
        // it here keeps that from reaching the next test.
        AnalyticsRoutes.uploadDown = false;
    }

    /** Initialises the analysis SDK for the product; returns the answer of its init. */
    private String init(String productId) {
        ALYSDKFacade.initialize(app, productId, "official", null);
        // The listener is registered after initialize; the test expects it to be answered anyway,
        // with either the user id or the failure message.
        ALYSDKFacade.registGetUserIdListener(new GetUerIdListener() {
            public void onSuccess(String userId) { got.add("OnTasdkInitSuccess " + userId); }
            public void onFail(String errmsg) { got.add("OnTasdkInitFail " + errmsg); }
        });
        await(() -> !got.isEmpty());
        // Removing the answer leaves got empty for the callbacks the test waits for next.
        return got.remove(0);
    }

    private static void await(BooleanSupplier done) {
        // At most 401 checks, each moving the looper 100 ms and sleeping 20 ms, so a wait that
        // never ends fails after roughly 40 s of looper time.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 400) fail("timed out");
            idle();
        }
    }

    /** Lets 100 ms pass on the SDK's threads. */
    private static void idle() {
        // The paused main looper only runs what is due once its clock is moved; the real sleep
        // gives the SDK's own threads time to work.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The uploaded event with this key: user id, type, key, value, extra. */
    private static String[] event(String key) {
        // Scans the recorded events and idles between tries for up to 400 rounds, so a null answer
        // means the event never came.
        for (int i = 0; i < 400; i++, idle()) {
            for (String[] e : AnalyticsRoutes.EVENTS) {
                if (e[2].equals(key)) return e;
            }
        }
        return null;
    }

    /** The rows of the events table (key/failures), after the given updates. */
    private List<String> rows(String... updates) {
        // The database file is named per device through the unique id, so the same name is rebuilt
        // here.
        String name = ParamKeys.DB_PREFIX + DeviceUtils.getUniqueId(app) + ".db";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        List<String> rows = new CopyOnWriteArrayList<>();
        // Updates run before the query, letting a test change rows, for example age their fail
        // time, and read the result in one call.
        for (String sql : updates) db.execSQL(sql);
        // Each row becomes key/failures, so k7/1 is event k7 after one failed upload.
        try (Cursor c = db.rawQuery("SELECT key, extra_int FROM " + ParamKeys.TABLE_NAME, null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getInt(1));
        }
        db.close();
        return rows;
    }

    /** Job 11: the game's reportANALYSIS (four forms) and reportLogin reach the servers through the plugin; T01 at start. */
    @Test
    @Config(application = ZSApplication.class)
    public void reportAnalysisAndReportLoginThroughThePlugin() throws Exception {
        // The full game Application runs here, so GameHost's start brings up the plugin and its
        // T01 event.
        AnalyticsRoutes.EVENTS.clear();
        GameHost.start();
        assertTrue(event("T01") != null);
        // Each form lacks its closing brace, which the call line appends; the last one has no
        // valueList.
        String[] forms = {"logEvent\",\"eventType\":\"e1\"", "logEventSingle\",\"eventType\":\"e2\",\"valueList\":[{\"value\":\"v2\"}]",
                "logEventParam\",\"eventType\":\"e3\",\"valueList\":[{\"key\":\"a\",\"value\":\"1\"}]", "count\",\"eventType\":\"e4\"",
                "logEventParam\",\"eventType\":\"e5\""};
        for (String form : forms) GameHost.call("reportANALYSIS|L|M|K|{\"methodName\":\"" + form + "}");
        // Expected types and values in order: e1 type 3 with an empty value (hence the double
        // space), e2 type 4 with v2, e3 type 5 with [a:1^], e4 type 6 with 1, and e5 type 5 with
        // an empty map [^].
        assertEquals("3  4 v2 5 [a:1^] 6 1 5 [^]", event("e1")[1] + " " + event("e1")[3] + " " + event("e2")[1] + " " + event("e2")[3]
                + " " + event("e3")[1] + " " + event("e3")[3] + " " + event("e4")[1] + " " + event("e4")[3] + " " + event("e5")[1] + " " + event("e5")[3]);
        GameHost.call("reportLogin|L|M|K|{\"playerId\":\"p1\",\"loginType\":\"guest\"}");
        // Several logins may be recorded, so the test waits for the last one to carry p1 before
        // reading its login type.
        await(() -> !TraceRoutes.LOGINS.isEmpty() && "p1".equals(TraceRoutes.LOGINS.get(TraceRoutes.LOGINS.size() - 1).get(ParamKeys.KEY_GAME_ACCOUNT_ID)));
        assertEquals("guest", TraceRoutes.LOGINS.get(TraceRoutes.LOGINS.size() - 1).get(ParamKeys.KEY_LOGIN_TYPE));
    }

    /** Job 24: a registration the server refuses ends in the init listener's onFail. */
    @Test
    public void initFailsWhenTheServerRefuses() {
        fresh();
        // An empty product id is refused by the server, and the answer must be the fail callback.
        assertTrue(init("").startsWith("OnTasdkInitFail "));
    }

    /** Job 24: the registration's payload gives each device detail under its own name. */
    @Test
    public void theRegistrationPayloadNamesEachDetail() throws Exception {
        fresh();
        init("zsgame");
        // The payload is the Base64 of a JSON object; each of four fields must equal the value the
        // SDK's own helpers give on this device.
        String payload = (String) new DeviceInfoTask().getParams().get(ParamKeys.PAYLOAD);
        JSONObject p = new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
        assertEquals(DeviceUtils.getNetworkType(app) + " " + DeviceInfo.getUserAgent(app) + " " + TimeZone.getDefault().getID() + " "
                + Build.VERSION.RELEASE, p.get(ParamKeys.NETWORK_TYPE) + " " + p.get(ParamKeys.USER_AGENT) + " " + p.get(ParamKeys.TIMEZONE)
                + " " + p.get(ParamKeys.OS_VERSION));
    }

    /** Job 25: rows are deleted after the server's ok, kept after a failed upload and sent again 20 s later. */
    @Test
    public void eventsAreRemovedAfterOkAndKeptAndResentAfterAFailure() {
        fresh();
        // The server's config is to mark closed as disabled; init must load that before events are
        // logged.
        AnalyticsRoutes.CLOSED_KEYS.add("closed");
        init("zsgame");
        // Both the disabled key and the SDK's own EVENT_TAG upload show the config was loaded and
        // uploads work.
        await(() -> !AnalysisController.getInstance().isKeyEnabled("closed") && event(ParamKeys.EVENT_TAG) != null);
        // Cleared for later tests; the controller keeps the setting it already loaded.
        AnalyticsRoutes.CLOSED_KEYS.clear();
        for (int i = 0; i < 5; i++) idle(); // polls within 20 ms of the last one are skipped
        // The extra map is expected to travel with later events, shown as [lv:9] in entry 4.
        ALYSDKFacade.setExtra(Collections.singletonMap("lv", "9"));
        ALYSDKFacade.logEvent("closed");
        // The value holds a semicolon and a non-ASCII letter and must arrive unchanged.
        ALYSDKFacade.logEvent("k4", "v;é 1");
        assertEquals("4 v;é 1 [lv:9]", event("k4")[1] + " " + event("k4")[3] + " " + event("k4")[4]);
        await(() -> rows().isEmpty());
        // Takes the full wait of event before answering null, and proves the disabled key was
        // never uploaded.
        assertEquals(null, event("closed"));

        AnalyticsRoutes.uploadDown = true;
        ALYSDKFacade.logEvent("k7");
        // With uploads failing, k7 stays in the table with one failure counted.
        await(() -> rows().contains("k7/1"));
        AnalyticsRoutes.uploadDown = false;
        for (int i = 0; i < 5; i++) idle();
        // Moving failtime back 21000 ms makes the failed row older than the 20 s it waits before
        // being sent again.
        rows("UPDATE " + ParamKeys.TABLE_NAME + " SET failtime = failtime - 21000"); // 21 s later
        // A new event triggers an upload, which must carry both k8 and the retried k7.
        ALYSDKFacade.logEvent("k8");
        assertTrue(event("k7") != null && event("k8") != null);
        await(() -> rows().isEmpty());
    }

    /** Job 25: uploads wait for the network; the monitor reports changes again once registered again after unregister. */
    @Test
    public void theNetworkMonitorReportsAgainAfterItIsRegisteredAgain() {
        NetworkStateMonitor monitor = NetworkStateMonitor.getInstance();
        ConnectionListener listener = (connected, wifi) -> got.add("changed");
        // The listener is added once before the register, unregister, register sequence.
        monitor.removeListener(listener);
        monitor.addListener(listener);
        monitor.register(app);
        monitor.unregister(app);
        monitor.register(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Exactly one change: registering again delivers broadcasts again, and the earlier
        // register adds no second delivery.
        assertEquals("[changed]", got.toString());
    }

    /** Job 25: an upload queue without a result callback gives a failed send up and is free again. */
    @Test
    public void anUploadQueueWithoutCallbackGivesAFailedSendUp() {
        RequestQueue queue = new RequestQueue();
        // The queue is built without a result callback; the row must still leave the queue rather
        // than stay stuck in it.
        queue.enqueue(new ArrayList<>(List.of(Map.of(ParamKeys.COLUMN_ID, 1, ParamKeys.COLUMN_VALUE, "x;"))));
        await(() -> queue.size() == 0);
    }

    /** Two threads asking for the controller at the same time get the same one. */
    @Test
    public void twoThreadsGetOneController() throws Exception {
        // Class initialisation is forced first so it cannot run inside the lock below and change
        // the timing.
        Class.forName(AnalysisController.class.getName(), true, AnalysisController.class.getClassLoader());
        AnalysisController[] controllers = new AnalysisController[2];
        Thread[] threads = new Thread[2];
        // Holding the class monitor while the threads start makes both block at the same point, so
        // they race once it is released.
        synchronized (AnalysisController.class) {
            Field instance = AnalysisController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the static instance makes both threads go through creation rather than
            // reuse an existing controller.
            instance.set(null, null);
            for (int i = 0; i < 2; i++) {
                int n = i;
                threads[i] = new Thread(() -> controllers[n] = AnalysisController.getInstance());
                threads[i].start();
            }
            for (Thread t : threads) { // each waits for this lock
                while (ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockOwnerId() != Thread.currentThread().getId()) Thread.sleep(5);
            }
        }
        for (Thread t : threads) t.join();
        assertSame(controllers[0], controllers[1]);
    }

    /** Job 26: an AF id set before init no longer blocks the one set after it; one whose sends all failed is sent again. */
    @Test
    public void anAfIdSetBeforeInitIsSentAfterIt() {
        fresh();
        // An id set before init; the same id set again after init must still be sent.
        ALYSDKFacade.setAFId("AF1");
        for (int i = 0; i < 3; i++) idle();
        String uid = init("zsgame").substring("OnTasdkInitSuccess ".length());
        ALYSDKFacade.setAFId("AF1");
        await(() -> "AF1".equals(AnalyticsRoutes.AFIDS.get(uid)));
        for (int i = 0; i < 5; i++) idle();
        // With uploads failing, AF2 cannot be recorded; after they recover, setting it again must
        // send it.
        AnalyticsRoutes.uploadDown = true;
        ALYSDKFacade.setAFId("AF2");
        for (int i = 0; i < 10; i++) idle();
        AnalyticsRoutes.uploadDown = false;
        await(() -> {
            // setAFId is repeated each round because the test expects an id whose sends all failed
            // to be sent again on the next set.
            ALYSDKFacade.setAFId("AF2");
            return "AF2".equals(AnalyticsRoutes.AFIDS.get(uid));
        });
    }

    /** Job 27: an A/B query made before init, after an AF id was set, answers onFail. */
    @Test
    public void anAbTestQueryBeforeInitFails() {
        fresh();
        ALYSDKFacade.setAFId("AF1");
        // L implements all four listener interfaces, so each cast succeeds.
        ALYSDKFacade.getUserAbTestData((UserAbTestDataListener) listener("ab"));
        await(() -> !got.isEmpty());
        // The message text is the assertion's label, so a failure shows what was answered.
        assertTrue(got.get(0), got.get(0).startsWith("ab Fail 30001"));
    }

    /** Job 27: each query answers onFail for bad input or when the server refuses the user. */
    @Test
    public void dataQueriesFail() {
        fresh();
        init("zsgame");
        // With USERS cleared the server no longer knows the user, so the A/B and pay queries are
        // expected to be refused with 401 and 403.
        AnalyticsRoutes.USERS.clear();
        ALYSDKFacade.getConversionData("{}", (AFConversionDataResultListener) listener("campaign"));
        ALYSDKFacade.getUserDlLayerDataFromString("", (UserDlLayerDataListener) listener("dl"));
        ALYSDKFacade.getPayUserLayerData((PayUserLayerDataListener) listener("pay"));
        ALYSDKFacade.getUserAbTestData((UserAbTestDataListener) listener("ab"));
        await(() -> got.size() == 4);
        // Callbacks arrive in any order; sorting by the listener name makes the expected string
        // fixed.
        Collections.sort(got);
        assertEquals("[ab Fail 30001 request failed : 401, campaign Fail 90002 conversion data has no "
                + "af_status, dl Fail 90001 conversion data is empty, pay Fail 30001 request failed : 403]", got.toString());
    }

    /** Job 27: queries asked while init is still loading are answered; a value kept on the device stays as it was. */
    @Test
    public void queriesDuringInitAreAnswered() {
        fresh();
        // A value already stored under KEY_CI before initialize must survive init unchanged.
        app.getSharedPreferences("aly_analysis_prefs", 0).edit().putString(ParamKeys.KEY_CI, "c1").commit();
        ALYSDKFacade.initialize(app, "zsgame", "official", null);
        // Queries are made right after initialize, without waiting for it to finish.
        ALYSDKFacade.getConversionData("{\"af_status\":\"Organic\"}", (AFConversionDataResultListener) listener("campaign"));
        ALYSDKFacade.getUserDlLayerDataFromString("{\"af_status\":\"Organic\",\"deep_link_value\":\"d1\"}", (UserDlLayerDataListener) listener("dl"));
        ALYSDKFacade.getUserAbTestData((UserAbTestDataListener) listener("ab"));
        await(() -> got.size() == 3);
        Collections.sort(got);
        assertTrue(got.toString(), got.get(0).startsWith("ab Success ") && got.get(1).equals("campaign Success Organic") && got.get(2).equals("dl Success d1"));
        assertEquals("c1", app.getSharedPreferences("aly_analysis_prefs", 0).getString(ParamKeys.KEY_CI, null));
    }

    private DataResultListener listener(String name) {
        // One local class implements all four listener interfaces, so any query can take it; name
        // tags which query answered.
        class L implements AFConversionDataResultListener, UserDlLayerDataListener, PayUserLayerDataListener, UserAbTestDataListener {
            public void onSuccess(String data) { got.add(name + " Success " + data); }
            public void onFail(String message) { got.add(name + " Fail " + message); }
        }
        return new L();
    }

    /** A retried layer request signs its new parameters, not its old sign with them. */
    @Test
    public void aRetriedLayerRequestIsSignedRight() {
        PayUserLayerRequest request = new PayUserLayerRequest();
        // The first getParams stands for the first send; the second call, as on a retry, must be
        // signed over its new parameters.
        request.getParams();
        Map<String, String> retry = request.getParams();
        assertTrue(AnalyticsRoutes.signed(retry));
    }
}
