package com.bralefen.utils;

import android.content.Context;

import com.engine.utils.HttpEncryptUtils;

/** The requests' signature (guid) and the keys of their AES-encrypted values. */
public class Security {

	/** AES takes a key of 16 bytes. */
	private static final int AES_KEY_LENGTH = 16;

	/** The request's guid: the MD5 of its common values and the app's secret, in a fixed order. */
	public static String init(Context context, ExtraInfo info, String secret) {
		return MD5Util.md5String(info.userid + info.deviceId + info.network + info.version + info.rand + info.time + secret);
	}

	/** A key of AES's length: a shorter one is padded with '0', a longer one cut. */
	public static String convertKey(String key) {
		StringBuilder sb = new StringBuilder(key == null ? "" : key);
		while (sb.length() < AES_KEY_LENGTH) {
			sb.append('0');
		}
		return sb.substring(0, AES_KEY_LENGTH);
	}

	/** Decrypts a value that the server encrypted under the key made from the nonce. */
	public static String decode(String value, String nonce) {
		return HttpEncryptUtils.decryptAes(value, convertKey(nonce));
	}
}
