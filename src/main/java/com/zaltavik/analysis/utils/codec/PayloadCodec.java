/*
 * Produces the Base64 text forms the analytics protocol sends, either plain or after mixing in a
 * repeating key.
 */
package com.zaltavik.analysis.utils.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings of the analytics protocol. encode gives Base64 (RFC 4648, no line breaks) of the UTF-8
 * bytes, so the result holds no record separator (U+0001 or ';'). encrypt XORs the UTF-8 bytes
 * with the key's bytes before the same Base64.
 */
public class PayloadCodec {
    public static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encrypt(String plain, String key) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The key repeats across the data: byte i uses key byte i mod key length, so 5 data bytes
        // with a 2-byte key use key bytes 0,1,0,1,0.
        for (int i = 0; k.length > 0 && i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
