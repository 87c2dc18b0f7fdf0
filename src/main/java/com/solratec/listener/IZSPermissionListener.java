/*
 * Callbacks for granted and denied permissions, each tagged with its request code.
 */
package com.solratec.listener;

public interface IZSPermissionListener {
    void onPermissionsGranted(int requestCode, String... permissions);

    void onPermissionsDenied(int requestCode, String... permissions);
}
