// The game's side of the program (stubs/host): a plain stand-in for the Unity game that hosts the SDK, with
// Robolectric as the phone. It starts the server stand-in, grants the manifest's normal permissions as an install
// does, launches the launcher activity and follows the started intents (splash -> ZSSDK.MAIN ->
// UnityPlayerActivity), answers runtime permission requests as a user who grants them, then runs the game's calls:
// "method|arg|..." on UnityPlayerActivity, "UPTraceProxy.method|arg|..." on the analysis bridge, "wait|MS",
// "signin|NAME", "store|PRODUCT_ID|TITLE|PRICE", "#".
// main(CALLS_FILE) runs the calls file under Robolectric; tests use start(), launch(), call() and idle().
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.calsario.promotion.InstallSender;
import com.solratec.zsopensdk.ZSOpenSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaltavik.analysis.controller.AnalysisController;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Also a Robolectric plug-in (META-INF/services): the server runs before each test creates the Application. */
public final class GameHost implements TestEnvironmentLifecyclePlugin {
    private static final String CALLS = "standin.calls";
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String TRACE_PROXY = "com.zaltavik.unity.UPTraceProxy";
    private static final String CONTROLLER = "com.zaltavik.analysis.controller.AnalysisController";
    private static final String PROMOTION = "com.calsario.promotion.PromotionManager";

    private static boolean sEarlierTest;
    private static Application sApp;
    private static Activity sLauncher;
    private static ActivityController<UnityPlayerActivity> sGame;
    private static final List<ActivityController<? extends Activity>> LIVE = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> SHOWING = new ArrayList<>();
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Intents the app started toward other apps (settings screens, chooser, installer), in order. */
    public static final List<Intent> STARTED = new ArrayList<>();
    private static final List<String> SIGN_IN_SCREENS = List.of("com.google.android.gms.auth.GOOGLE_SIGN_IN",
            "com.facebook.LOGIN", "com.facebook.SHARE");
    /** The account the user signs in with on the next sign-in screens (`signin|NAME` in a calls file). */
    private static String sSignInName = "player";

    @Override
    public void onSetupApplicationState() {
        StandInServer.start();
        StandInServer.installRoutes();
        if (!sEarlierTest) {
            sEarlierTest = true;
            return;
        }
        // Each test's Application is a new process to the game: the game's activity and the SDK's entry points
        // start afresh (an earlier test in this JVM left them set).
        sApp = null;
        sLauncher = null;
        sGame = null;
        LIVE.clear();
        ANSWERED.clear();
        SHOWING.clear();
        STARTED.clear();
        UnityPlayer.MESSAGES.clear();
        UnityPlayerActivity.mAppActivity = null;
        // the old process ends: its analysis controller's thread stops with its delayed work (the install send), and
        // a running install send finishes, its answer going to the old process's preferences
        AnalysisController controller = (AnalysisController) staticValue(CONTROLLER, "instance");
        try {
            if (controller != null && controller.getHandler() != null) {
                Looper looper = controller.getHandler().getLooper();
                looper.quit();
                looper.getThread().join(60000);
            }
            InstallSender sender = (InstallSender) staticValue(PROMOTION, "installSender");
            for (long end = System.currentTimeMillis() + 60000; sender != null && sender.isRunning() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ZSOpenSdk.destroyInstances();
        resetStatic("com.solratec.opencore.ZSOpenCore", "szsOpenCore");
        resetStatic("com.solratec.opencore.ZSSplashActivity", "mActivity");
        // the analysis SDK's singletons and what they hold (context, prefs, activity, store connection)
        resetStatic(CONTROLLER, "instance");
        resetStatic(PROMOTION, "installSender");
        resetStatic("com.zaltavik.analysis.connectivity.NetworkStateMonitor", "instance");
        resetStatic("com.zaltavik.analysis.utils.prefs.ContextUtils", "prefs");
        resetStatic("com.zaltavik.unity.ActivityHolder", "sActivity");
        resetStatic("com.calsario.channel.InstallReferrerManager", "sClient");
    }

    public static void main(String[] args) {
        System.setProperty(CALLS, args[0]);
        Result result = new JUnitCore().run(Request.method(Calls.class, "run"));
        for (Failure f : result.getFailures()) {
            System.out.println("error> " + f.getException());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run of a calls file, as one Robolectric test. */
    @RunWith(RobolectricTestRunner.class)
    public static class Calls {
        @Test
        public void run() throws Exception {
            launch();
            for (String line : Files.readAllLines(Paths.get(System.getProperty(CALLS)))) {
                try {
                    call(line);
                } catch (Exception e) {
                    System.out.println("error> " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /** Starts the game and lets the main looper run until the SDK's init answered (success or failure). */
    public static UnityPlayerActivity start() {
        UnityPlayerActivity game = launch();
        idle(20000, GameHost::initAnswered);
        return game;
    }

    /**
     * Starts the game, once per test (Application), and returns as soon as UnityPlayerActivity is up: the SDK's init
     * may still be pending, as it is when the game's scripts start.
     */
    public static UnityPlayerActivity launch() {
        if (sGame != null) return sGame.get();
        Application app = RuntimeEnvironment.getApplication();
        sApp = app;
        grantNormalPermissions();
        // a phone whose SIM has mobile data on
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(true);
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        sLauncher = LIVE.get(0).get();
        if (!idle(20000, () -> sGame != null)) throw new IllegalStateException("UnityPlayerActivity was not started");
        return sGame.get();
    }

    /** The launcher activity (the splash) of the current run. */
    public static Activity launcher() {
        return sLauncher;
    }

    /** Runs one line of a calls file and returns the method's result (null for void, waits and comments). */
    public static Object call(String line) throws Exception {
        if (line.trim().isEmpty() || line.startsWith("#")) return null;
        System.out.println("call> " + line);
        String[] parts = line.split("\\|", -1);
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        if (parts[0].equals("wait")) {
            idle(Long.parseLong(args[0].trim()));
            return null;
        }
        if (parts[0].equals("signin")) {
            sSignInName = args[0];
            return null;
        }
        if (parts[0].equals("store")) {
            // the publisher sets a product up in the store's console
            BillingClient.products.put(args[0], new ProductDetails(args[0], args[1], args[2]));
            return null;
        }
        Object target = launch();
        ActivityController<UnityPlayerActivity> game = sGame;
        // the activity's lifecycle comes from Android: it goes through the activity's controller
        Runnable lifecycle = switch (parts[0]) {
            case "onStart" -> game::start;
            case "onResume" -> game::resume;
            case "onPause" -> game::pause;
            case "onStop" -> game::stop;
            case "onRestart" -> game::restart;
            case "onDestroy" -> game::destroy;
            case "onNewIntent" -> () -> game.newIntent(new Intent(args[0]));
            default -> null;
        };
        if (lifecycle != null) {
            lifecycle.run();
            pump();
            return null;
        }
        Class<?> cls = UnityPlayerActivity.class;
        String name = parts[0];
        if (name.startsWith("UPTraceProxy.")) {
            target = null;
            cls = Class.forName(TRACE_PROXY);
            name = name.substring("UPTraceProxy.".length());
        }
        Method m = find(cls, name, args.length);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = convert(args[i], m.getParameterTypes()[i]);
        Object result;
        try {
            result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            pump();
        }
        if (m.getReturnType() != void.class) System.out.println("return> " + result);
        return result;
    }

    /** Lets ms of time pass: the main looper runs what falls due, and replies from other threads come in. */
    public static void idle(long ms) {
        idle(ms, () -> false);
    }

    private static boolean idle(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            pump();
            if (done.getAsBoolean()) return true;
            long step = Math.min(20, end - System.currentTimeMillis());
            if (step <= 0) return false;
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /**
     * Runs the main looper, answers permission requests, follows started intents and ends finished activities
     * until nothing is left, or until UnityPlayerActivity has just come up.
     */
    private static void pump() {
        if (sApp == null) {
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        for (boolean more = true; more; ) {
            boolean noGame = sGame == null;
            for (ActivityController<? extends Activity> c : SHOWING) {
                if (!c.get().isFinishing()) c.visible().topActivityResumed(true);
            }
            SHOWING.clear();
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(LIVE)) {
                Activity a = c.get();
                ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                if (r != null && ANSWERED.add(r)) {
                    // Every runtime permission request is granted in full without any dialog,
                    // while on a device the user may deny some or all of them; each request object
                    // is answered only once, because ANSWERED tracks the requests it has seen by
                    // identity.
                    shadowOf(sApp).grantPermissions(r.requestedPermissions);
                    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
                    more = true;
                }
            }
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult f; (f = shadowOf(sApp).getNextStartedActivityForResult()) != null; ) started.add(0, f);
            for (ShadowActivity.IntentForResult f : started) follow(f.intent, f.requestCode);
            more |= !started.isEmpty();
            for (ActivityController<? extends Activity> c : new ArrayList<>(LIVE)) {
                if (c.get().isFinishing()) {
                    LIVE.remove(c);
                    c.pause().stop().destroy();
                }
            }
            if (noGame && sGame != null) return;
        }
    }

    /** An intent the app started: its own activities are launched, other apps' screens are noted and closed. */
    @SuppressWarnings("unchecked")
    private static void follow(Intent intent, int requestCode) {
        ResolveInfo ri = sApp.getPackageManager().resolveActivity(intent, 0);
        if (ri == null || !sApp.getPackageName().equals(ri.activityInfo.packageName)) {
            // No activity is created for another app's screen: the intent is only recorded in
            // STARTED. On a device that app's screen would come to the front. For a plain start,
            // with request code -1, nothing comes back to the app.
            STARTED.add(intent);
            if (requestCode >= 0 && sGame != null) {
                // sign-in and share screens are answered by a user who signs in; other screens are closed
                boolean signIn = SIGN_IN_SCREENS.contains(intent.getAction());
                // The result always goes to UnityPlayerActivity, whichever activity asked for it,
                // while Android returns it to the activity that called startActivityForResult. A
                // sign-in or share screen answers RESULT_OK with a copy of the request that
                // carries only the account name extra. Every other screen answers RESULT_CANCELED
                // with no data. Before the game activity exists, no result is sent at all.
                shadowOf(sGame.get()).receiveResult(intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        signIn ? new Intent(intent).putExtra(AccountManager.KEY_ACCOUNT_NAME, sSignInName) : null);
            }
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
            if (cls == UnityPlayerActivity.class && sGame != null && !sGame.get().isFinishing()) {
                // A further start of UnityPlayerActivity always goes to the running instance
                // through onNewIntent, as with singleTop, whatever launch mode the manifest gives
                // or flags the intent carries. On a device, Android would decide this from those
                // settings.
                sGame.newIntent(intent);
                return;
            }
            // its window shows on the next pass, as the main thread's next message
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
            LIVE.add(c);
            SHOWING.add(c);
            if (cls == UnityPlayerActivity.class && sGame == null) sGame = (ActivityController<UnityPlayerActivity>) c;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants what an install grants: the manifest's permissions that the platform's manifest declares normal. */
    private static void grantNormalPermissions() {
        try {
            String[] requested = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> wanted = requested == null ? List.of() : List.of(requested);
            XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
            for (int e; (e = x.next()) != XmlResourceParser.END_DOCUMENT; ) {
                if (e != XmlResourceParser.START_TAG || !x.getName().equals("permission")) continue;
                String name = x.getAttributeValue(ANDROID, "name");
                int level = x.getAttributeIntValue(ANDROID, "protectionLevel", PermissionInfo.PROTECTION_NORMAL);
                if (wanted.contains(name) && (level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                    shadowOf(sApp).grantPermissions(name);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** UnityPlayerActivity's init listener logs its answer (onInitSuccess / onInitFailed). */
    private static boolean initAnswered() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityTag")) {
            if (item.msg.startsWith("onInitSuccess") || item.msg.startsWith("onInitFailed")) return true;
        }
        return false;
    }

    private static void resetStatic(String cls, String field) {
        try {
            staticField(cls, field).set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object staticValue(String cls, String field) {
        try {
            return staticField(cls, field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(String cls, String field) throws ReflectiveOperationException {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    private static Method find(Class<?> cls, String name, int count) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getSimpleName() + "." + name + " with " + count + " arguments");
    }

    private static Object convert(String s, Class<?> type) throws Exception {
        if (type == String.class) return s;
        if (type == int.class || type == Integer.class) return Integer.parseInt(s.trim());
        if (type == long.class || type == Long.class) return Long.parseLong(s.trim());
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s.trim()) || s.trim().equals("1");
        if (type == double.class || type == Double.class) return Double.parseDouble(s.trim());
        if (type == float.class || type == Float.class) return Float.parseFloat(s.trim());
        if (type == Intent.class) return s.isEmpty() ? null : new Intent(s);
        if (type == String[].class || type == int[].class) {
            JSONArray a = new JSONArray(s.trim().startsWith("[") ? s : "[" + s + "]");
            Object out = java.lang.reflect.Array.newInstance(type.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) java.lang.reflect.Array.set(out, i, type == int[].class ? a.getInt(i) : a.getString(i));
            return out;
        }
        throw new IllegalArgumentException("cannot pass \"" + s + "\" as " + type.getSimpleName());
    }
}
