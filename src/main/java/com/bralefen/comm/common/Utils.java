package com.bralefen.comm.common;

/**
 * 长连接协议的字节工具
 */
public class Utils {
	/**
	 * 大端序的 4 字节
	 */
	public static byte[] intToBytes(int v) {
		return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}
}
