// Stand-in for the AppsFlyer SDK (attribution service). init + start make the SDK report an organic
// install to the conversion listener; logEvent keeps each event, as the service would receive it,
// in `events` (JSON: eventName, eventValue, customerUserId, appsflyerId), which tests read, and prints it
// ("server> appsflyer EVENT"). Events before start fail with code 41. Answers are posted on the main thread.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    /** The events the service has received, oldest first. */
    public final List<String> events = new ArrayList<>();

    private final String mUid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private String mCustomerUserId;
    /**
     * The IMEI, Android id, OAID switch and debug flag are stored but never read, so events carry
     * none of them; AppsFlyer sends the device ids with its data and logs more when debug is on.
     */
    private String mImei;
    private String mAndroidId;
    private boolean mCollectOaid;
    private boolean mDebugLog;
    private boolean mStarted;

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    public void setImeiData(String imei) {
        mImei = imei;
    }

    public void setAndroidIdData(String androidId) {
        mAndroidId = androidId;
    }

    public void setCollectOaid(boolean collect) {
        mCollectOaid = collect;
    }

    public void start(Context context) {
        if (mDevKey == null || mDevKey.isEmpty() || mStarted) {
            return;
        }
        mStarted = true;
        final AppsFlyerConversionListener listener = mConversionListener;
        if (listener != null) {
            final Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            post(() -> listener.onConversionDataSuccess(data));
        }
    }

    public void setDebugLog(boolean debug) {
        mDebugLog = debug;
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        return mUid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, final AppsFlyerRequestListener listener) {
        if (!mStarted) {
            if (listener != null) {
                post(() -> listener.onError(41, "SDK not started"));
            }
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("eventName", eventName).put("eventValue", new JSONObject(eventValues == null ? new HashMap<>() : eventValues))
                    .put("customerUserId", mCustomerUserId).put("appsflyerId", mUid);
        } catch (Exception e) {
            if (listener != null) {
                post(() -> listener.onError(40, e.getMessage()));
            }
            return;
        }
        events.add(event.toString());
        System.out.println("server> appsflyer " + event);
        if (listener != null) {
            post(listener::onSuccess);
        }
    }
}
