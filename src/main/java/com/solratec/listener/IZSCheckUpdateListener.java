/*
 * Callback reporting whether an update is needed, with its url and server version.
 */
package com.solratec.listener;

public interface IZSCheckUpdateListener {
    void onResult(boolean isNeedUpdate, String url, String serverVersion);
}
