/*
 * sendGetIp issues an asynchronous GET, and its callback writes the trimmed answer into a volatile
 * field that getIp reads. The volatile field lets readers on other threads see the new value
 * without locking. Each call sends a new request.
 */
package com.solratec.util;

import android.text.TextUtils;

import com.solratec.listener.IZSHttpListenter;
import com.solratec.network.ZSHttpUtil;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

/**
 * Public IPv4 of the device, as seen by the IP service at URLUtil.getUrlIp(). The service answers
 * the address as plain text (e.g. "203.0.113.7"); the trimmed body is cached.
 */
public class IPUtil {
	static String Tag = "IPUtil";
	private static volatile String sIp = "";

	/**
	 * The cached address, "" until the first answer arrived.
	 */
	public static String getIp() {
		return sIp;
	}

	/**
	 * Asks the IP service in the background and caches the answer. A failure keeps the old value.
	 */
	public static void sendGetIp(final ZSActionType actionType) {
		// Tag 1: the request carries no Authorization header.
		ZSHttpUtil.get(URLUtil.getUrlIp(), new IZSHttpListenter(1) {
			@Override
			public void onSuccess(String body) {
				String ip = body == null ? "" : body.trim();
				ZSLog.info(Tag, actionType, "ip: " + ip);
				// A null or blank body leaves the previous address in place.
				if (!TextUtils.isEmpty(ip)) {
					sIp = ip;
				}
			}
		}, actionType);
	}
}
