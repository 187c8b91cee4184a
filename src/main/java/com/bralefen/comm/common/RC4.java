package com.bralefen.comm.common;

import java.nio.charset.StandardCharsets;

/**
 * 长连接使用的 RC4 流加密；每次调用都从密钥的初始状态开始，同一密钥对同一数据总得到同一结果
 */
public class RC4 {
	private final byte[] key;

	public RC4(String key) {
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] encrypt(byte[] data) {
		return crypt(data);
	}

	public byte[] decrypt(byte[] data) {
		return crypt(data);
	}

	/**
	 * 加密字符串，结果以十六进制表示
	 */
	public String encrypt(String data) {
		byte[] out = crypt(data.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (byte b : out) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private byte[] crypt(byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
