/*
 * Encrypts text under an RSA public key given as Base64 in one static call that keeps no state
 * between calls.
 */
package com.solratec.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {

	/**
	 * Encrypts the UTF-8 text with RSA/ECB/PKCS1Padding under the Base64 X.509 public key. The text
	 * is cut into blocks of keyBytes - 11 bytes (117 for a 1024-bit key), each block is encrypted
	 * alone, and the concatenated cipher blocks are returned as Base64 without line breaks.
	 */
	public static String encrypt(String data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		// Base64.decode throws IllegalArgumentException on bad Base64, and generatePublic throws
		// if the bytes are not a valid X.509 key.
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Adding 7 before dividing by 8 rounds the modulus up to whole bytes, and padding takes 11
		// bytes of each block, so a 2048-bit key gives 256 - 11 = 245.
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
		byte[] plain = data.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty data skips the loop, so no cipher block is written.
		for (int offset = 0; offset < plain.length; offset += blockSize) {
			// Math.min shortens the last block. doFinal resets the cipher, so the next block
			// reuses it, and every block comes out at the full modulus size.
			out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
