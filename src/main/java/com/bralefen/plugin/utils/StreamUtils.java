/*
 * Copies one stream into another through a fixed buffer, and builds a byte array or a decoded
 * string from everything a stream holds.
 */
package com.bralefen.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static void copy(InputStream input,OutputStream output) throws IOException {
		copy(input,output,1024);
	}
	public static void copy(InputStream input,OutputStream output,int bufferSize) throws IOException {
		byte[] buff = new byte[bufferSize];
		int read = 0;
		// The loop stops when read returns 0 or -1, so a zero-sized buffer copies nothing; neither
		// stream is closed here.
		while ((read = input.read(buff)) > 0) {
			output.write(buff,0,read);
		}
		output.flush();
	}
	public static byte[] readBytes(InputStream input) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			copy(input,os);
			return os.toByteArray();
		} finally {
			CloseUtils.closeQuietly(os);
		}
	}
	
	public static String readUtf8(InputStream input) throws IOException {
		return new String(readBytes(input),"UTF-8");
	}
	
	public static String readString(InputStream input,String charSet) throws IOException {
		return new String(readBytes(input),charSet);
	}
	
}
