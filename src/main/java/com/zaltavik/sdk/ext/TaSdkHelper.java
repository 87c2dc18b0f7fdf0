/*
 * Shows integrators a dialog over the given activity. It lists the SDK version, the product and
 * channel passed in, and the user, open and customer ids as ALYAnalysis reports them.
 */
package com.zaltavik.sdk.ext;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltavik.sdk.ALYAnalysis;

/**
 * Helper panel for integrators: a dialog on the game activity with the SDK's state for the product
 * and channel given.
 */
public class TaSdkHelper {

    public static void showHepler(final Activity activity, final String productId, final String channelId) {
        // Posting to the UI thread lets callers on any thread show the dialog. The ALYAnalysis
        // values are read when the runnable runs, not when showHepler is called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = "version: " + ALYAnalysis.getVersion()
                        + "\nproductId: " + productId
                        + "\nchannelId: " + channelId
                        + "\nuserId: " + ALYAnalysis.getUserId()
                        + "\nopenId: " + ALYAnalysis.getOpenId(activity.getApplicationContext())
                        + "\ncustomerId: " + ALYAnalysis.getCustomerId();
                new AlertDialog.Builder(activity)
                        .setTitle("TA SDK")
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
