/*
 * Walks the network interfaces and their addresses in the order the system lists them and returns
 * the first IPv6 address that passes the scope filters. Any exception is logged and yields "".
 */
package com.solratec.util;

import com.solratec.zslog.ZSLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class IPv6Util {
	static String Tag = "IPv6Util";

	/**
	 * First global IPv6 address of an up, non-loopback interface, without its scope suffix, or "".
	 * Link-local, site-local, unique-local (fc00::/7), multicast and loopback addresses are skipped.
	 */
	public static String getIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return "";
			}
			for (NetworkInterface ni : Collections.list(interfaces)) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet6Address && !address.isLoopbackAddress()
							&& !address.isLinkLocalAddress() && !address.isSiteLocalAddress()
							&& !address.isAnyLocalAddress() && !address.isMulticastAddress()
							&& (address.getAddress()[0] & 0xfe) != 0xfc) {
						String ip = address.getHostAddress();
						int scope = ip.indexOf('%');
						// For example, "2001:db8::1%wlan0" becomes "2001:db8::1".
						return scope < 0 ? ip : ip.substring(0, scope);
					}
				}
			}
		} catch (Exception e) {
			ZSLog.error(Tag, "getIp: " + e.getMessage());
		}
		return "";
	}
}
