/*
 * Static helpers that give device, install, app and network facts to the analysis SDK. Most of
 * them catch their own errors and return "", 0 or a fixed fallback instead of throwing. The device
 * id and the open id are random UUID-based strings. storedId writes each one once to the
 * ContextUtils preferences and reads it back later, so the ids last until the app data is cleared.
 * The session id lives only as long as the process. Small file and hashing helpers complete the
 * set, and md5 gives getUniqueId its hex form.
 */
package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solratec.util.GaidUtil;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, install and network facts for the analysis SDK.
 */
public class DeviceUtils {
    /**
     * Preference keys under which storedId keeps the two install ids.
     */
    private static final String DEVICE_ID_PREF = "aly_device_id";
    private static final String OPEN_ID_PREF = "aly_open_id";
    private static final String APP_KEY_META = "ALY_APPKEY";
    /**
     * Made once when the class loads, so every getSessionId call in one process returns the same
     * value and a new process gets a new one.
     */
    private static final String SESSION_ID = newId();

    /**
     * A random UUID without its four hyphens: the 36-character 8-4-4-4-12 text becomes 32
     * lowercase hex characters.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The id of this install, made once and kept. "__" while there is no context to keep it in.
     */
    public static String getDeviceId(Context context) {
        // Opens the preferences from the given context on first use; a null context leaves them
        // unready, so the placeholder is returned.
        if (!ContextUtils.isReady()) {
            ContextUtils.initContext(context);
        }
        if (!ContextUtils.isReady()) {
            return "__";
        }
        return storedId(DEVICE_ID_PREF);
    }

    /**
     * A random id kept in the preferences; "" before ContextUtils is ready.
     */
    public static String getOpenId() {
        return ContextUtils.isReady() ? storedId(OPEN_ID_PREF) : "";
    }

    /**
     * Reads the id under key and stores a new one when it is absent or empty; synchronized so that
     * two first calls at the same moment cannot each create and keep a different id.
     */
    private static synchronized String storedId(String key) {
        String id = ContextUtils.getString(key);
        if (TextUtils.isEmpty(id)) {
            id = newId();
            ContextUtils.putString(key, id);
        }
        return id;
    }

    /**
     * The device id hashed to hex, safe in a file name.
     */
    public static String getUniqueId(Context context) {
        // Before the preferences are ready this hashes the "__" placeholder, so every such call
        // returns the same hash.
        return md5(getDeviceId(context));
    }

    public static String getAndroidId(Context context) {
        try {
            // Null when the setting is absent; that case and any error both become "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The application meta-data ALY_APPKEY, or "".
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing meta-data bundle, a missing entry and a non-string value all end up as "".
            String key = meta == null ? null : meta.getString(APP_KEY_META);
            return key == null ? "" : key;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            // loadLabel falls back to the package name when the app has no label.
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getChannelOrDefault(String pid, String channel) {
        // A null or empty channel becomes "default"; any other channel is returned unchanged.
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    public static String getDate() {
        // Locale.US keeps the eight digits ASCII whatever the device locale is; the date follows
        // the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String generateMsgKey() {
        return newId();
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    /**
     * 0 no connection, 1 wifi, 2 mobile, 3 other.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as 0.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // Any other transport, such as ethernet, gives 3; any error gives 0.
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // True for types 1, 2 and 3.
        return getNetworkType(context) != 0;
    }

    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses may return null; the exception that follows is swallowed like
            // any other.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Throwable e) {
        }
        // Returned when the own pid is not in the list or the lookup fails, so uncertain cases
        // count as the main process.
        return true;
    }

    /**
     * The advertising id, kept under GAID_KEY. Blocks, so it must not run on the main thread.
     */
    public static String getGaid(Context context) {
        try {
            // A fresh non-empty id is cached. An empty id or any error falls back to the last
            // cached id, or "" if none was ever stored.
            String id = GaidUtil.getAdvertisingIdInfo(context).getId();
            if (!TextUtils.isEmpty(id)) {
                ContextUtils.putString(ParamKeys.GAID_KEY, id);
                return id;
            }
        } catch (Throwable e) {
        }
        String cached = ContextUtils.getString(ParamKeys.GAID_KEY);
        return cached == null ? "" : cached;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSimOperator(Context context) {
        try {
            String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            return op == null ? "" : op;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSimSerial(Context context) {
        try {
            String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (Throwable e) {
            return "";
        }
    }

    public static long getFreeStorage(Context context) {
        try {
            // Free bytes on the partition that holds the internal files directory. 0 is also the
            // error value, so 0 does not prove the disk is full.
            return context.getFilesDir().getFreeSpace();
        } catch (Throwable e) {
            return 0L;
        }
    }

    public static int getDensityDpi(Context context) {
        return DeviceInfo.getDisplayMetrics(context).densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return DeviceInfo.getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return DeviceInfo.getDisplayMetrics(context).heightPixels;
    }

    public static String getOsName() {
        return "android";
    }

    /**
     * The whole file as UTF-8 text, "" when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open. The loop stops when the buffer is full
            // or read returns 0 or -1. Only the bytes read are decoded, so a file that shrank
            // gives shorter text.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

    public static void writeFile(String text, File file) {
        // Replaces the file's contents rather than appending; a null text or a failed write only
        // prints a stack trace.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte positive, so -1 prints as "ff" and every byte
                // takes two digits, 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            // A null text also ends here.
            return "";
        }
    }
}
