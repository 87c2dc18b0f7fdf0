/*
 * Builds a canonical query-style text from a parameter map and returns its HMAC-SHA256 as hex.
 * Each call creates its own Mac, so concurrent calls share no digest state.
 */
package com.solratec.util;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters with the app secret. Callers put the signature key ("sign", "Sign",
 * "signature") into the map only after signing, so it is never part of the signed text.
 */
public class HmacSHA256Util {
	static String Tag = "HmacSHA256Util";

	/**
	 * Signed text: the entries with a non-null value, sorted by key (String.compareTo order), as
	 * key=String.valueOf(value) joined by "&"; e.g. {b=2, a=x, c=null} gives "a=x&b=2". Returns the
	 * HMAC-SHA256 of that UTF-8 text keyed with the UTF-8 secret, as lower-case hex.
	 */
	public static String SignDesposit(Map<String, Object> params, String secret, ZSActionType actionType)
			throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		StringBuilder text = new StringBuilder();
		// Copying into a TreeMap sorts the keys. String order puts upper-case first, so "Zone"
		// comes before "amount". A null key makes the copy throw NullPointerException.
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
		}
		ZSLog.debug(Tag, actionType, "sign text: " + text);

		Mac mac = Mac.getInstance("HmacSHA256");
		// SecretKeySpec throws IllegalArgumentException for an empty key, so an empty secret fails
		// before any digest is made.
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
		byte[] digest = mac.doFinal(text.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The 0xff mask and %02x give two digits per byte, so byte -1 becomes "ff" and 5
			// becomes "05", and the result is always 64 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
