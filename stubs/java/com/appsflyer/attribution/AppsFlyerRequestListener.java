// Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener: the outcome of sending an event.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
