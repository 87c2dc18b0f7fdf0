// Stand-in for Google Play services' static availability check (see GoogleApiAvailability).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Any non-null context gives SUCCESS here, while Play services checks the installed
        // services app.
        return context == null ? ConnectionResult.SERVICE_INVALID : ConnectionResult.SUCCESS;
    }
}
