/*
 * Gets the new connection state and whether it runs over Wi-Fi.
 */
package com.zaltavik.analysis.connectivity;

public interface ConnectionListener {
    void onConnectionChanged(boolean connected, boolean isWifi);
}
