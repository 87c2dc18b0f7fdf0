/*
 * Tries the wlan0 hardware address first and formats it here. Only when that gives nothing does it
 * ask WifiManager, rejecting HIDDEN_MAC. Any exception is logged and ends in "".
 */
package com.solratec.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solratec.zslog.ZSLog;

import java.net.NetworkInterface;

public class MacUtil {
	static String Tag = "MacUtil";
	// What Android reports to apps when the real Wi-Fi MAC is hidden.
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	/**
	 * Wi-Fi MAC as lower-case "aa:bb:cc:dd:ee:ff": from the wlan0 interface, else from the Wi-Fi
	 * connection info. "" when neither gives a real address (the usual case from Android 10 on).
	 */
	public static String getMac(Context context) {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			// wlan0 may not exist and getHardwareAddress may return null, so both are checked
			// before formatting.
			byte[] address = wlan == null ? null : wlan.getHardwareAddress();
			if (address != null && address.length > 0) {
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					if (mac.length() > 0) {
						mac.append(':');
					}
					// For example, bytes 0x0A and 0xFF give "0a:ff"; the mask stops negative bytes
					// from printing sign-extended.
					mac.append(String.format("%02x", b & 0xff));
				}
				return mac.toString();
			}
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
			if (mac != null && !HIDDEN_MAC.equals(mac)) {
				return mac.toLowerCase();
			}
		} catch (Exception e) {
			ZSLog.error(Tag, "getMac: " + e.getMessage());
		}
		return "";
	}
}
