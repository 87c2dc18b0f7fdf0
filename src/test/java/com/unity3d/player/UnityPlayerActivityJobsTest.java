/*
 * Drives UnityPlayerActivity through GameHost with pipe-separated call lines and checks what comes
 * back: answers in UnityPlayer.MESSAGES, intents in GameHost.STARTED, log lines, alarms and
 * process kills in Robolectric shadows. Each message is a string array whose entry 2 is a JSON
 * answer carrying Code, Result and CbKey. Call names ending in Ea return their value straight from
 * GameHost.call; the others answer through a message. MESSAGES, STARTED and PlatformRoutes.KEPT
 * are static and outlive a single test, so helpers compare sizes before and after a call. Two
 * tests swap in their own Application through @Config and undo what they changed in a finally
 * block.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solratec.db.ZSSQLiteHelper;
import com.solratec.opencore.ZSApplication;
import com.solratec.zschannel.ChannelUtil;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLogTaskReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import standin.GameHost;
import standin.PlatformRoutes;

/** Jobs 1, 2 and 16-23: the game's calls on UnityPlayerActivity as the start (GameHost) runs it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityJobsTest {

    /** Runs a calls-file line and returns the answer the game got last. */
    private static JSONObject answer(String line) throws Exception {
        // Counting before the call keeps an answer left by an earlier call from satisfying this
        // one; the assertion fails if the call added no message, and the last message added is
        // taken as the answer.
        int before = UnityPlayer.MESSAGES.size();
        GameHost.call(line);
        assertTrue(line + " answered", UnityPlayer.MESSAGES.size() > before);
        return new JSONObject(UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[2]);
    }

    private static String result(String line) throws Exception {
        // Result is read as a string even when it holds JSON, so callers parse it again where they
        // need fields.
        return answer(line).getString("Result");
    }

    private static Intent lastStarted() {
        // Throws IndexOutOfBoundsException if nothing was started yet, which fails the test at
        // that point.
        return GameHost.STARTED.get(GameHost.STARTED.size() - 1);
    }

    private static boolean logged(String tag, String start) {
        // A prefix match lets a log line that has details appended after the expected start still
        // count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void startShowsTheSplashAndInitialisesTheSdk() throws Exception {
        // launch only shows the splash; the ImageView sits one level down, as the first child of
        // the content view's first child.
        GameHost.launch();
        ViewGroup content = GameHost.launcher().findViewById(android.R.id.content);
        assertNotNull(((ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getDrawable());
        // A login made after launch but before start is expected to answer with this code rather
        // than a result.
        assertEquals(2010008, answer("login|L|M|K|[{\"key\":\"type\",\"value\":2,\"valueType\":\"number\"}]").getInt("Code"));
        // The SDK's init success is only expected in the UnityTag log once start has run.
        GameHost.start();
        assertTrue(logged("UnityTag", "onInitSuccess"));
    }

    @Test
    public void lifecycleReachesTheSdkAndThePlayer() throws Exception {
        UnityPlayerActivity game = GameHost.start();
        GameHost.call("onPause");
        GameHost.call("onStop");
        // After onStop, ZSLogTaskReporter is expected to have written a line beginning with this
        // text.
        assertTrue(logged("ZSLogTaskReporter", "平台日志上报定时任务取消"));
        GameHost.call("onRestart");
        GameHost.call("onResume");
        // the log upload the resume schedules sends the rows of a batch, also behind a page of rows without one
        for (int i = 0; i <= 30; i++) {
            ContentValues row = new ContentValues();
            row.put("tag", "T");
            row.put("log", "line " + i);
            row.put("level", 4);
            row.put("record_time", System.currentTimeMillis());
            // Rows 0 to 29 get an empty batch id and only row 30 gets b1, so the batched row can
            // only be reached past 30 unbatched ones.
            row.put("batch_id", i < 30 ? "" : "b1");
            ZSSQLiteHelper.getInstance().addRecord("log", row);
        }
        // getOrDefault covers a route that has never been hit, which gives a count of 0.
        int sent = PlatformRoutes.KEPT.getOrDefault("Log/report/batch", List.of()).size();
        ZSLogTaskReporter.getInstance().reportLog(ZSActionType.onResume);
        // Polls for at most 100 × 50 ms, about 5 s, until a new upload appears; index sent in the
        // next line is then the first upload this report caused.
        for (int i = 0; i < 100 && PlatformRoutes.KEPT.getOrDefault("Log/report/batch", List.of()).size() == sent; i++) GameHost.idle(50);
        assertTrue(PlatformRoutes.KEPT.get("Log/report/batch").get(sent).get("data").getAsString().contains("line 30"));
        // The trailing part becomes the new intent's action, which the activity is expected to
        // adopt as its own intent.
        GameHost.call("onNewIntent|android.intent.action.VIEW");
        assertEquals(Intent.ACTION_VIEW, game.getIntent().getAction());
        // Checking first that the process is alive shows that the kill comes from onDestroy and
        // not from an earlier step.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        GameHost.call("onDestroy");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceAppAndChannelInformation() throws Exception {
        GameHost.start();
        // Ea calls return plain strings, so they are compared directly rather than through result.
        assertEquals(Build.MODEL, GameHost.call("getDeviceModelEa|"));
        assertEquals("1", result("getNetworkType|L|M|K"));
        assertEquals("1001001", GameHost.call("getChannelNoEa|"));
        assertEquals("official", result("getChannelName|L|M|K"));
        assertEquals("1", GameHost.call("getChannelTypeEa|"));
        assertEquals("1", result("appVersionCodeLua|L|M|K"));
        assertEquals("com.solratec.game", result("getPackageNameCb|L|M|K"));
        assertEquals("1", result("isAvailablePackage|L|M|K|com.solratec.game"));
        assertEquals("0", result("isDataAvailableLua|L|M|K"));
        // getMarginSize answers a JSON object, so its Result is parsed a second time.
        assertEquals(0, new JSONObject(result("getMarginSize|L|M|K")).getInt("screenTopMargin"));
        // no Play services: an empty advertising id before the serial
        assertEquals("-" + Build.SERIAL, result("getDeviceIdentifier|L|M|K"));
        // This is WifiManager's value for a network whose SSID is not known.
        assertEquals("<unknown ssid>", GameHost.call("getWifiNameEa|"));
        // getOpenIPEa gives an empty string until the address is known; polls up to about 5 s
        // before asking through the callback form.
        for (int i = 0; i < 100 && "".equals(GameHost.call("getOpenIPEa|")); i++) GameHost.idle(50);
        assertEquals("127.0.0.1", result("getOpenIP|L|M|K"));
        // A line with only one argument after the name still answers with a result.
        assertEquals("1", answer("appVersionCode|E").getString("Result"));
        // An APK path that does not exist answers Code -1.
        assertEquals(-1, answer("getApkVersion|L|M|K|/sdcard/none.apk").getInt("Code"));
    }

    @Test
    public void permissionsAntiAddictionAndSystemActions() throws Exception {
        UnityPlayerActivity game = GameHost.start();
        JSONObject granted = answer("requestPermission|L|M|K");
        assertEquals(0, granted.getInt("Code"));
        // The permission request answers Code 0 with a JSON array of four entries in Result.
        assertEquals(4, new JSONArray(granted.getString("Result")).length());
        assertEquals("0", result("checkPermissions|OnCheck|android.permission.CAMERA"));
        GameHost.call("registTimeLimitNotify|L|OnTime|T");
        GameHost.call("registLoginLimitNotify|L|OnLogin|G");
        ChannelUtil.getInstance().onTimeLimitNotify("{\"left\":60}");
        // idle(0) runs what the notify call posted to the main looper, so its message is the last
        // one.
        GameHost.idle(0);
        JSONObject notice = new JSONObject(UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[2]);
        // The callback key comes from the registration line (its last part, T), not from the
        // notify call.
        assertEquals("T", notice.getString("CbKey"));
        assertEquals("{\"left\":60}", notice.getString("Result"));
        assertEquals("0", result("setDataNetworkState|L|M|K"));
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, lastStarted().getAction());
        assertEquals("0", result("installApk|L|M|K|/sdcard/game.apk"));
        // The file path is expected to reach the install intent as a content URI under the
        // package's fbfileprovider authority.
        assertEquals("content://com.solratec.game.fbfileprovider/sdcard/game.apk", lastStarted().getData().toString());
        GameHost.call("OpenMail|L|M|K|{\"address\":\"a@example.com\",\"title\":\"t\",\"content\":\"c\",\"selectMail\":\"s\"}");
        assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());
        assertEquals("0", result("setDebugMode|L|M|K|0"));
        // the user turns a permission off in the settings, then denies it when asked again
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        // The denial is set in the shadow first so the permission check fails and
        // requestPermission really asks again, with callback key D.
        game.requestPermission("L", "M", "D");
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = new JSONObject(UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[2]);
        // Code and Result are joined into one string so a single assertion shows both: Code 1 and
        // an array holding only the denied permission.
        assertEquals("1 [\"" + Manifest.permission.CHANGE_WIFI_STATE + "\"]", denied.getInt("Code") + " " + denied.getString("Result"));
    }

    /** The game's Application on the yingyongbao channel. */
    public static class YingyongbaoApplication extends ZSApplication {
        @Override
        public void onCreate() {
            // Properties are loaded before the override so loading does not replace it, and set
            // before super.onCreate so ZSApplication's start already sees this channel.
            ZSProperties.loadProperties(this);
            ZSProperties.getPropertiesInstance().setProperty("channelName", "yingyongbao");
            super.onCreate();
        }
    }

    /** On the yingyongbao channel a second splash hands its intent to the first and ends: it starts no game. */
    @Test
    @Config(application = YingyongbaoApplication.class)
    public void aSecondSplashOnTheYingyongbaoChannelStartsNoGame() throws Exception {
        try {
            // The running game first takes a VIEW intent; the launch intent sent next must leave
            // it unchanged.
            UnityPlayerActivity game = GameHost.start();
            GameHost.call("onNewIntent|android.intent.action.VIEW");
            Context app = RuntimeEnvironment.getApplication();
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // 2.5 s gives the second splash time to pass its intent on and end.
            GameHost.idle(2500);
            assertEquals(Intent.ACTION_VIEW, game.getIntent().getAction());
        } finally {
            // The properties instance is shared, and other tests expect the official channel, for
            // example getChannelNoEa answering 1001001.
            ZSProperties.getPropertiesInstance().setProperty("channelName", "official");
        }
    }

    /**
     * JSON that writeComment puts into the APK's zip comment; the test below expects a sign field
     * without the &zs start to make the comment ignored.
     */
    private static final String COMMENT = "{\"package\":\"2172c9c83cd\",\"sign\":\"&zs$q$k$a@game&\"}";
    /**
     * The APK's bytes as first read, kept so every write starts from the unpacked file and the
     * finally block can restore it.
     */
    private static byte[] sApk;

    /** The game's Application, installed from an APK to which the channel packer gave its comment. */
    public static class PackedApkApplication extends ZSApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the channel code read during start already comes
            // from the comment.
            writeComment(COMMENT);
            super.onCreate();
        }
    }

    /** The APK's channel comment gives the package code; a comment without the sign is ignored. */
    @Test
    @Config(application = PackedApkApplication.class)
    public void apkChannelCommentGivesThePackageCode() throws Exception {
        try {
            GameHost.start();
            assertEquals(COMMENT, result("getAPKComment|L|M|K"));
            // With the comment in place, the channel number becomes the comment's package field
            // instead of 1001001.
            assertEquals("2172c9c83cd", GameHost.call("getChannelNoEa|"));
            // Only the sign is changed, so an empty answer shows the sign alone decides whether
            // the comment is used.
            writeComment(COMMENT.replace("&zs", "&xx"));
            assertEquals("", result("getAPKComment|L|M|K"));
        } finally {
            // The APK file is the application's package resource path, which later tests also use,
            // so it is put back as first read.
            Files.write(Paths.get(RuntimeEnvironment.getApplication().getPackageResourcePath()), sApk);
        }
    }

    /** Writes the comment as the channel packer does: base64 with '.' for '+', '_' for '/' and no padding. */
    private static void writeComment(String json) {
        try {
            Path apk = Paths.get(RuntimeEnvironment.getApplication().getPackageResourcePath());
            // Read only once, so a second write builds on the original bytes and not on an APK
            // that already has a comment.
            if (sApk == null) sApk = Files.readAllBytes(apk);
            // COMMENT is 50 UTF-8 bytes, which encode to 67 base64 characters without padding; the
            // character swaps then give the packer's alphabet.
            byte[] comment = Base64.getEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8))
                    .replace('+', '.').replace('/', '_').getBytes(StandardCharsets.US_ASCII);
            byte[] zip = Arrays.copyOf(sApk, sApk.length + comment.length);
            // the end-of-central-directory record is the last 22 bytes; its last two give the comment's length
            zip[sApk.length - 2] = (byte) comment.length;
            System.arraycopy(comment, 0, zip, sApk.length, comment.length);
            Files.write(apk, zip);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void restartApplicationSetsTheAlarmBeforeItEnds() throws Exception {
        UnityPlayerActivity game = GameHost.start();
        // Every permission is allowed except exit, which throws instead, so restartApplication's
        // System.exit ends the call with an exception and not the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            GameHost.call("restartApplication");
            // Reached only if restartApplication returned without trying to exit.
            fail("the process goes on");
        } catch (SecurityException expected) {
            // System.exit(0)
        } finally {
            // Removed in finally so later tests run without an exit ban even when the assertion
            // fails.
            System.setSecurityManager(null);
        }
        // The alarm must already be set when exit is attempted, since nothing after the exception
        // could set it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals("com.solratec.opencore.ZSSplashActivity", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void capabilityQueriesAndPushWithoutModel() throws Exception {
        GameHost.start();
        // A plugin the build includes answers 1, one it does not include answers 0.
        assertEquals("1", result("isSupportPlugin|L|M|K|facebook"));
        assertEquals("0", result("isSupportPlugin|L|M|K|wechat"));
        assertEquals("1", result("isSupportPluginFunction|L|M|K|{\"plugin\":\"facebook\",\"MethodName\":\"share\"}"));
        assertEquals("1", result("isExistMethodName|L|M|K|login"));
        assertEquals("0", result("isExistMethodName|L|M|K|doPay"));
        GameHost.call("initJPush");
        GameHost.call("setAlias|L|M|K|{\"sequence\":1,\"alias\":\"a\"}");
        // With no push model, the version is empty, push counts as stopped and the notification
        // check answers -1.
        assertEquals("", result("getJPushVersion|L|M|K"));
        assertEquals("true", result("isPushStopped|L|M|K"));
        assertEquals("-1", result("isNotificationEnabled|L|M|K"));
    }
}
