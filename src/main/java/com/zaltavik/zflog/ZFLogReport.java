/*
 * Forwards purchase reports from the game to the LogReporter singleton in four forms: with or
 * without a game server, and with or without an extra map. Each entry point first gets the context
 * held by AnalysisController through getContext. When that context is null, the SDK has not been
 * initialised: an error is logged and the report is dropped, not queued for later.
 */
package com.zaltavik.zflog;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.report.LogReporter;

import java.util.HashMap;

/**
 * Purchase log report: static entry points over LogReporter, with the SDK's context. Before the
 * SDK is initialised there is no context, and the report is only logged.
 */
public class ZFLogReport {

    public static void logReport(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        Context context = getContext();
        if (context != null) {
            LogReporter.getInstance().logReportRequest2(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature);
        }
    }

    public static void logReportWithServer(String gameAccountId, String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature) {
        Context context = getContext();
        if (context != null) {
            LogReporter.getInstance().logReportRequestWithServer(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature);
        }
    }

    /**
     * The server and the extra map go to LogReporter as given, and no argument is checked here, so
     * nulls pass through.
     */
    public static void logReportWithExtraMap(String gameAccountId, String iabPurchaseOriginalJson, String iabPurchaseSignature, HashMap<String, String> extraMap) {
        Context context = getContext();
        if (context != null) {
            LogReporter.getInstance().logReportRequestWithExtras(context, gameAccountId, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
        }
    }

    public static void logReportWithServerAndExtraMap(String gameAccountId, String gameAccountServer, String iabPurchaseOriginalJson, String iabPurchaseSignature, HashMap<String, String> extraMap) {
        Context context = getContext();
        if (context != null) {
            LogReporter.getInstance().logReportRequestWithServerAndExtras(context, gameAccountId, gameAccountServer, iabPurchaseOriginalJson, iabPurchaseSignature, extraMap);
        }
    }

    /**
     * The error is logged on every call that finds no context, so each report made before
     * initialisation leaves its own line in the log.
     */
    private static Context getContext() {
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            LogUtil.error("ZFLogReport: the SDK is not initialised, report dropped.");
        }
        return context;
    }
}
