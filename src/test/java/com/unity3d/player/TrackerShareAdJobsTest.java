/*
 * Drives the AppsFlyer, Firebase, tracker, Facebook share and ad jobs through GameHost.call with
 * calls-file lines. Each effect is checked where it lands: the event lists kept by AppsFlyerLib
 * and FirebaseAnalytics, the log by tag, the intents in GameHost.STARTED, or the answers in
 * UnityPlayer.MESSAGES found by CbKey. Each test starts from a new game via startGame. Several
 * tests idle in 50 ms steps until an ad loads or an answer comes.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import standin.GameHost;

/** Jobs 12-15 (AppsFlyer and Firebase, trackers behind absent plugins, Facebook and shares, ads) as the start runs them. */
@RunWith(RobolectricTestRunner.class)
public class TrackerShareAdJobsTest {

    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        game = GameHost.start();
    }

    /** Runs a calls-file line and waits for the answer under its callback key, the line's fourth part. */
    private static JSONObject answer(String line) throws Exception {
        // The key is the line's fourth part, as f1 in login|L|M|f1|...; a line with fewer parts
        // throws ArrayIndexOutOfBoundsException.
        GameHost.call(line);
        return answered(line.split("\\|")[3]);
    }

    /** Waits (up to 10 s) for the answer under the callback key. */
    private static JSONObject answered(String key) throws Exception {
        // The idle sits in the loop's update, so the first scan runs at once. Messages match on
        // CbKey only and the first match in the list is returned; after 200 scans, about 10 s, the
        // wait gives up.
        for (int i = 0; i < 200; i++, GameHost.idle(50)) {
            synchronized (UnityPlayer.MESSAGES) {
                for (String[] m : UnityPlayer.MESSAGES) {
                    JSONObject o = new JSONObject(m[2]);
                    if (key.equals(o.optString("CbKey"))) return o;
                }
            }
        }
        throw new AssertionError(key + " unanswered");
    }

    /**
     * True when any line logged under tag contains text. The whole log of the test is searched, so
     * lines from earlier steps count.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void appsFlyerAndFirebaseReports() throws Exception {
        // The customer user id set first is carried on the purchase event reported next, which is
        // read as the last event AppsFlyerLib kept.
        GameHost.call("setCustomerUserIdForAppsFlyer|L|M|a1|100001");
        GameHost.call("reportAppsFlyer|L|M|a2|{\"eventType\":\"af_purchase\",\"valueList\":[{\"key\":\"af_revenue\",\"value\":\"0.99\"}]}");
        List<String> events = AppsFlyerLib.getInstance().events;
        JSONObject event = new JSONObject(events.get(events.size() - 1));
        assertEquals("af_purchase", event.getString("eventName"));
        assertEquals("0.99", event.getJSONObject("eventValue").getString("af_revenue"));
        assertEquals("100001", event.getString("customerUserId"));
        // Firebase events are kept as name and Bundle pairs, and each valueList entry becomes a
        // string in the Bundle.
        GameHost.call("reportFireBaseAnalytics|L|M|a3|{\"eventType\":\"level_up\",\"valueList\":[{\"key\":\"level\",\"value\":\"3\"}]}");
        Object[] logged = FirebaseAnalytics.EVENTS.get(FirebaseAnalytics.EVENTS.size() - 1);
        assertEquals("level_up", logged[0]);
        assertEquals("3", ((Bundle) logged[1]).getString("level"));
    }

    @Test
    public void trackersBehindAbsentPluginsGiveTheCodesOwnAnswer() throws Exception {
        // The two trackers without a plugin only log and send nothing to Unity, so the message
        // count is unchanged. reportGism_ExitApp instead answers with its own name as Result.
        int before = UnityPlayer.MESSAGES.size();
        GameHost.call("reportKS_Regist|L|M|t1");
        assertTrue(logged("UnityTag", "reportKS_Regist() failed called with: turboagent no support plugin"));
        GameHost.call("reportGdt|L|M|t2|{\"key\":\"START_APP\"}");
        assertTrue(logged("ZSPlugin", "getplugin model fail： gdtaction"));
        assertEquals(before, UnityPlayer.MESSAGES.size());
        assertEquals("reportGism_ExitApp", answer("reportGism_ExitApp|L|M|t3").getString("Result"));
    }

    @Test
    public void facebookInfoAndSharesThenAnAbsentShare() throws Exception {
        // requestFBInfo follows a type 9 login, and its Result is JSON carrying the name.
        assertEquals(0, answer("login|L|M|f1|[{\"key\":\"type\",\"value\":9,\"valueType\":\"number\"}]").getInt("Code"));
        assertEquals("player", new JSONObject(answer("requestFBInfo|L|M|f2|").getString("Result")).getString("name"));
        assertEquals("success", answer("shareFBUrl|L|M|f3|https://example.com/game").getString("Result"));
        // The last started intent carries the URL, prefixed with link, as its content extra.
        assertEquals("link https://example.com/game", GameHost.STARTED.get(GameHost.STARTED.size() - 1).getStringExtra("content"));
        // An image from the module's resources, also sent as the video, so both shares get a file
        // that exists; a path that does not exist gives 2050010.
        String image = new File("src/main/res/mipmap/zsopencore_splash_image.png").getAbsolutePath();
        assertEquals(0, answer("shareFBImage|L|M|f4|" + image).getInt("Code"));
        assertEquals(0, answer("shareFBVideo|L|M|f5|" + image).getInt("Code"));
        assertEquals(2050010, answer("shareFBVideo|L|M|f6|/sdcard/none.mp4").getInt("Code"));
        // the user closes the share screen without sharing
        game.shareFBVideo("L", "M", "f7", image);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        // Cancelling the screen makes f7 answer with 2050011, and shareQQ then answers 2050015.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, screen.intent);
        assertEquals(2050011, answered("f7").getInt("Code"));
        assertEquals(2050015, answer("shareQQ|L|M|f8|{}").getInt("Code"));
    }

    @Test
    public void interstitialBannerAndPermanentCallBack() throws Exception {
        assertEquals(0, answer("login|L|M|i1|[{\"key\":\"type\",\"value\":2,\"valueType\":\"number\"}]").getInt("Code"));
        // the login preloads an interstitial (from the ad server), which the show then plays
        for (int i = 0; i < 200 && !logged("maxInterstitial", "onAdLoaded"); i++) GameHost.idle(50);
        assertEquals("success", answer("showInteractionBanner|L|M|i2").getString("Result"));
        int before = UnityPlayer.MESSAGES.size();
        // showBanner sends no message, so the count stays the same.
        GameHost.call("showBanner|L|M|i3|{}");
        assertEquals(before, UnityPlayer.MESSAGES.size());
        GameHost.call("registPermanentCallBack|L|OnVideo|i4|ADVERTVideo");
        // invokePermanentCallBack returns true for the registered ADVERTVideo and delivers reward
        // as its Result. For ADVERTBanner, which was never registered, it returns false.
        assertEquals(true, GameHost.call("invokePermanentCallBack|ADVERTVideo|3|reward"));
        assertEquals("reward", new JSONObject(UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[2]).getString("Result"));
        assertEquals(false, GameHost.call("invokePermanentCallBack|ADVERTBanner|0|x"));
        // a logged-out user is refused the interstitial
        answer("doLogout|L|M|i5");
        assertEquals("failed", answer("showInteractionBanner|L|M|i6").getString("Result"));
    }

    /** A second launch of the game's activity ends at once and its destroy drops the loaded ads: the video then loads on demand. */
    @Test
    public void videoLoadsOnDemandAfterADuplicateLaunchEnds() throws Exception {
        assertEquals(0, answer("login|L|M|v1|[{\"key\":\"type\",\"value\":2,\"valueType\":\"number\"}]").getInt("Code"));
        // Waits for the video to load before the second launch, so there is a loaded ad to be
        // dropped.
        for (int i = 0; i < 200 && !logged("maxVideo", "onAdLoaded"); i++) GameHost.idle(50);
        // create().destroy() runs the whole second launch before the video call.
        Robolectric.buildActivity(UnityPlayerActivity.class).create().destroy();
        assertEquals("success playing", answer("ADVERTVideo|L|M|v2|{\"rewardName\":\"gold\",\"rewardNum\":1}").getString("Result"));
    }
}
