// Stand-in for the AppLovin SDK: initialisation answers on the main thread that the SDK is ready.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static final AppLovinSdk sInstance = new AppLovinSdk();
    private String mMediationProvider;

    public static AppLovinSdk getInstance(Context context) {
        return sInstance;
    }

    public void setMediationProvider(String provider) {
        mMediationProvider = provider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        // Reports ready on the next main-looper turn, skipping the real SDK's network setup.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
