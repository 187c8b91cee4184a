package com.bralefen.utils;

import java.io.File;
import java.io.IOException;

/** MD5 digests, in lower-case hex, of files and strings. */
public class MD5FileUtil {

	/** The file's MD5 (null for no file); a file that can't be read throws. */
	public static String getFileMD5(File file) throws IOException {
		return file == null ? null : MD5Util.md5File(file);
	}

	/** The file's MD5, or null when it can't be read. */
	public static String getFileMd5(File file) {
		try {
			return getFileMD5(file);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getMD5String(String text) {
		return MD5Util.md5String(text);
	}

	public static String md5Hex(String text) {
		return MD5Util.md5String(text);
	}
}
