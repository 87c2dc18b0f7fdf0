/*
 * Stand-in for Google's Play Install Referrer library: the client of the store's referrer
 * service. The "store" here answers on the main thread with the referrer it recorded for this
 * install: the organic one (utm_source=google-play&utm_medium=organic, no click, the package's
 * first install time), or the one a test gave with setInstallReferrer.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public abstract class InstallReferrerClient {

    public @interface InstallReferrerResponse {
        int OK = 0;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    private static String sReferrer;
    private static long sClickSeconds;

    /** The referrer the store recorded for this install (a test's input); null restores the organic one. */
    public static void setInstallReferrer(String referrer, long clickTimestampSeconds) {
        sReferrer = referrer;
        sClickSeconds = clickTimestampSeconds;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract void endConnection();

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public static final class Builder {
        private final Context mContext;

        private Builder(Context context) {
            mContext = context;
        }

        public InstallReferrerClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new StoreClient(mContext.getApplicationContext());
        }
    }

    private static final class StoreClient extends InstallReferrerClient {
        private final Context mContext;
        private boolean mConnected;

        StoreClient(Context context) {
            mContext = context;
        }

        @Override
        public void startConnection(final InstallReferrerStateListener listener) {
            // Always answers OK; the Play library binds to the store's service, may answer other
            // codes such as FEATURE_NOT_SUPPORTED, and reports a dropped service through
            // onInstallReferrerServiceDisconnected, which is never called here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mConnected = true;
                    listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
                }
            });
        }

        @Override
        public void endConnection() {
            mConnected = false;
        }

        @Override
        public ReferrerDetails getInstallReferrer() throws RemoteException {
            if (!mConnected) {
                throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
            }
            long installTime = 0;
            try {
                // Install begin time here is the package's first install time in whole seconds
                // (5500 ms gives 5); the library reports when the store began installing.
                installTime = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime / 1000;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RemoteException(e.getMessage());
            }
            Bundle bundle = new Bundle();
            boolean organic = sReferrer == null;
            bundle.putString(ReferrerDetails.KEY_INSTALL_REFERRER, organic ? "utm_source=google-play&utm_medium=organic" : sReferrer);
            bundle.putLong(ReferrerDetails.KEY_REFERRER_CLICK_TIMESTAMP, organic ? 0 : sClickSeconds);
            bundle.putLong(ReferrerDetails.KEY_INSTALL_BEGIN_TIMESTAMP, installTime);
            return new ReferrerDetails(bundle);
        }
    }
}
