/*
 * Hashes a string with MD5 and hex-encodes it two digits per byte. If MD5 is unavailable, it logs
 * the error and returns "" instead of throwing.
 */
package com.solratec.util;

import com.solratec.zslog.ZSLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	static String Tag = "MD5Utils";

	/**
	 * 32-character lower-case hex MD5 of the UTF-8 bytes, e.g. "123456" gives
	 * "e10adc3949ba59abbe56e057f20f883e". The server stores and compares this form.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask and %02x keep leading zeros, so the 16-byte digest always gives 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			ZSLog.error(Tag, "MD5 not available: " + e.getMessage());
			return "";
		}
	}
}
