/*
 * Connects to the Play install-referrer service and, on an OK answer, stores the referrer with its
 * click and install-begin times, then calls PromotionManager.sendInstall. Only one client exists
 * at a time: sClient is set before connecting and cleared by release, and the request and release
 * both hold the class lock. Every outcome ends in release: a setup answer, a disconnect, or a
 * throw from startConnection. This lets a later call start over.
 */
package com.calsario.channel;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.calsario.promotion.PromotionManager;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.prefs.ContextUtils;

import java.net.URLEncoder;

/**
 * Asks the Play store once for the install referrer, stores it (URL-encoded) with its click and
 * install times for the install report, then sends the report.
 */
public class InstallReferrerManager {
    private static final String INSTALL_REPORT_KEY = "SHARE_HANCE_KEY_INSTALL_REPORT";
    /**
     * Non-null only while a connection is open or pending; this is what makes a second
     * requestInstallReferrer call return early.
     */
    private static InstallReferrerClient sClient;

    public static synchronized void requestInstallReferrer() {
        Context context = AnalysisController.getInstance().getContext();
        // one request at a time
        if (context == null || sClient != null) {
            return;
        }
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // Set before startConnection, so a call that arrives while the connection is still pending
        // already sees it.
        sClient = client;
        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    boolean stored = false;
                    try {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            stored = saveReferrer(client.getInstallReferrer());
                        } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                            // the store will never answer: do not ask again
                            ContextUtils.putBoolean(INSTALL_REPORT_KEY, true);
                        }
                        LogUtil.debug("===> install referrer response: " + responseCode);
                    } catch (Throwable e) {
                        LogUtil.error("===> install referrer failed: " + e);
                    }
                    // Runs before sendInstall, whether or not an exception was caught, so the
                    // client is ended on every setup answer.
                    release(client);
                    if (stored) {
                        PromotionManager.sendInstall();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    release(client);
                }
            });
        } catch (Throwable e) {
            LogUtil.error("===> install referrer failed: " + e);
            release(client);
        }
    }

    /**
     * A null or empty referrer returns false and writes nothing, so no report is sent. Otherwise
     * "utm_source=a&utm_medium=b", for example, is stored as "utm_source%3Da%26utm_medium%3Db",
     * and both timestamps are stored as decimal seconds.
     */
    private static boolean saveReferrer(ReferrerDetails details) throws Exception {
        String referrer = details.getInstallReferrer();
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }
        ContextUtils.putString(ParamKeys.KEY_REFERRER, URLEncoder.encode(referrer, "UTF-8"));
        ContextUtils.putString(ParamKeys.PARAM_CLICK_TIME, String.valueOf(details.getReferrerClickTimestampSeconds()));
        ContextUtils.putString(ParamKeys.PARAM_INSTALL_TIME, String.valueOf(details.getInstallBeginTimestampSeconds()));
        ContextUtils.putBoolean(INSTALL_REPORT_KEY, true);
        return true;
    }

    private static synchronized void release(InstallReferrerClient client) {
        try {
            client.endConnection();
        } catch (Throwable e) {
        }
        // Clears the field only if it still holds this client. A second release of the same
        // client, such as a disconnect after setup finished, is harmless because endConnection
        // errors are swallowed.
        if (sClient == client) {
            sClient = null;
        }
    }
}
