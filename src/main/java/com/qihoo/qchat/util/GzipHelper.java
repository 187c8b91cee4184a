/*
 * Compresses and decompresses whole byte arrays in memory using GZIP streams over byte-array
 * buffers.
 */
package com.qihoo.qchat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {

	/**
	 * 对二进制数据进行GZip压缩
	 * 
	 * @param data
	 */
	static public byte[] gzip(byte[] data) throws Exception {
		byte[] b = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		// Closing the GZIP stream before reading bos writes the remaining deflate data and the
		// GZIP trailer, so the output is complete.
		gzip.close();
		bos.flush();
		b = bos.toByteArray();
		bos.close();
		return b;
	}

	/**
	 * 对GZip的二进制数据进行解压
	 * 
	 * @param data
	 */
	static public byte[] ungzip(byte[] data) throws Exception {
		byte[] b = null;
		int len = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		GZIPInputStream gzip = new GZIPInputStream(bis);
		try {
			byte[] buf = new byte[4096];
			// Reads in 4 KB chunks until read reports end of stream. Input without a valid GZIP
			// header fails when the stream is constructed.
			while ((len = gzip.read(buf, 0, buf.length)) > 0)
				bos.write(buf, 0, len);
			b = bos.toByteArray();
		} finally {
			gzip.close();
		}
		bis.close();
		bos.close();

		return b;
	}
}
