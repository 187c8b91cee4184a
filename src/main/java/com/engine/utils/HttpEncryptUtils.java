/*
 * AES helpers for HTTP bodies: encrypt and decrypt use a key derived by Security.convertKey from a
 * fixed constant, and Base64 text carries the ciphertext.
 */
package com.engine.utils;

import com.bralefen.utils.Base64;
import com.bralefen.utils.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（解密使用 ECB/NoPadding）
 * */

public class HttpEncryptUtils {
	private static final String CHARSET="UTF-8";
	private static final String AES_KEY="1234567890";

	public static String encrypt(String content) {

		return encryptAes(content, Security.convertKey(AES_KEY));
	}

	public static String decrypt(String content) {
		return decryptAes(content, Security.convertKey(AES_KEY));
	}
	/**
	 * AES加密
	 *
	 */
	public static String encryptAes(String content, String aesKey) {
		try {
			// The ASCII bytes of the key string become the AES key, so it must be 16, 24 or 32
			// bytes long; otherwise init throws, and that error is rethrown as a RuntimeException.
			byte[] raw = aesKey.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(content.getBytes(CHARSET));
			return Base64.encode(encrypted);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * AES解密
	 *
	 */
	public static String decryptAes(String content, String aesKey) {

		// Null or blank input is returned unchanged, without decrypting.
		if (content == null || content.trim().length() == 0) {
			return content;
		}
		try {
			byte[] raw = aesKey.getBytes("ASCII");
			System.out.println(raw.length);
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// NoPadding needs a decoded input length that is a multiple of 16; otherwise doFinal
			// throws and the method returns null. Any padding bytes stay in the output.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(Base64.decode(content));
			// Decodes with the platform default charset and strips trailing whitespace and
			// asterisks; for example, text ending in "}\n\n**" is cut back to "}".
			return new String(encrypted).replaceAll("[\\s*\t\n\r]+$", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
