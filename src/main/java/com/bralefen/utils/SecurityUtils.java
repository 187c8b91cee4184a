package com.bralefen.utils;

import java.io.File;

/** Digests (MD5, hex) that name cached files, check downloads and make request tokens. */
public class SecurityUtils {

	public static String digestHexOfString(String text) {
		return MD5Util.md5String(text);
	}

	public static String fileDigestHex(File file) {
		return MD5FileUtil.getFileMd5(file);
	}

	public static String hash(String text) {
		return MD5Util.md5String(text);
	}
}
