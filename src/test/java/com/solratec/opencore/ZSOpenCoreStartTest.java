/*
 * Checks under Robolectric that initialising the open core without the ZSCORE_APPKEY meta-data
 * entry reports failure code 2010003 to the listener. The test copies the application's meta-data,
 * removes the key and initialises ZSOpenSdk with that info. It then starts the core on a fresh
 * activity with the network permissions granted, and drains the main looper before reading the
 * recorded results. The finally block initialises ZSOpenSdk again from the app's own info, so that
 * the tests after this one start from it.
 */
package com.solratec.opencore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.solratec.listener.IZSListener;
import com.solratec.util.ZSMetaUtil;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zsopensdk.ZSOpenSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 1 without Unity: a required setting missing from the meta-data fails the init. */
@RunWith(RobolectricTestRunner.class)
public class ZSOpenCoreStartTest {

    /**
     * Callbacks are collected in arrival order as "success" or "failed <code>", so one list
     * comparison checks both the outcome and that exactly one callback came.
     */
    private final List<String> results = new ArrayList<>();

    private IZSListener recorder() {
        return new IZSListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(int code) {
                results.add("failed " + code);
            }
        };
    }

    private Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aMissingRequiredSettingFailsTheInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = ZSMetaUtil.getAppInfo(app);
        info.metaData = new Bundle(info.metaData);
        info.metaData.remove("ZSCORE_APPKEY");
        try {
            ZSOpenSdk.getInstance().initApplication(app, ZSProperties.getPropertiesInstance(), info);
            ZSOpenCore.getInstance().initOpenCore(start(), recorder());
            // Idling the main looper runs the init work posted to it, so the listener has been
            // called before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("failed 2010003"), results);
        } finally {
            ZSOpenSdk.getInstance().initApplication(app, null, ZSMetaUtil.getAppInfo(app));
        }
    }
}
