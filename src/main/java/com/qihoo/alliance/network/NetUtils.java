/*
 * Helpers for reading network responses and config files and for a reversible string encoding.
 * Response bodies are read as UTF-8 and unwrapped from gzip when the first two bytes match its
 * header. encrypt and decrypt undo each other, parseJSONObject checks a 32-character digest prefix
 * before it parses, and getServicesList decodes a pipe-separated list.
 */
package com.qihoo.alliance.network;

import android.text.TextUtils;

import com.bralefen.utils.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

	public static String getJsonStringFromGZIP(HttpResponse response) {
		String jsonString = null;
		try {
			InputStream is = response.getEntity().getContent();
			jsonString = getJsonStringFromGZIPInputStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	private static String getJsonStringFromGZIPInputStream(InputStream is) {
		String jsonString = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			// mark(2) lets the two header bytes be read and then reset, so whichever stream is
			// chosen still starts at the first byte.
			bis.mark(2);
			// 取前两个字节
			byte[] header = new byte[2];
			int result = bis.read(header);
			// reset输入流到开始位置
			bis.reset();
			// 判断是否是GZIP格式
			int headerData = getShort(header);
			// Gzip 流 的前两个字节是 0x1f8b
			InputStream wrapStream = null;
			// An empty body gives -1 here, which leaves the header at zero, so the stream is read
			// as plain text.
			if (result != -1 && headerData == 0x1f8b) {
				wrapStream = new GZIPInputStream(bis);
			} else {
				wrapStream = bis;
			}
			InputStreamReader is2 = new InputStreamReader(wrapStream, "utf-8");
			char[] data = new char[100];
			int readSize;
			StringBuffer sb = new StringBuffer();
			// Reads in chunks of up to 100 characters until the reader reports end of stream.
			while ((readSize = is2.read(data)) > 0) {
				sb.append(data, 0, readSize);
			}
			jsonString = sb.toString();

			bis.close();
			is2.close();
			wrapStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	private static int getShort(byte[] data) {
		// Joins two bytes big-endian, and masking the low byte keeps it unsigned, so the bytes
		// 0x1f and 0x8b give 0x1f8b.
		return (data[0] << 8 | data[1] & 0xff);
	}

	public static String encrypt(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		//1.先 Base64
		//2.再 翻转
		//3.然后 前四位 和 5-8 位交换
		//4.最后 再 Base64
		//1
		String base1 = Base64.encode(str.getBytes());
		//2
		base1 = new StringBuilder(base1).reverse().toString();
		//3
		if(base1.length() > 7){
			// Swaps the first two four-character groups, so ABCDEFGHIJ becomes EFGHABCDIJ; strings
			// of 7 or fewer characters skip the swap.
			base1 = new StringBuilder(base1.substring(4, 8)).append(
					base1.substring(0, 4)).append(base1.substring(8)).toString();
		}
		//4
		return Base64.encode(base1.getBytes());
	}

	public static String MD5Encode(byte[] md5) {
		StringBuffer md5StrBuff = new StringBuffer();
		try {
			MessageDigest messageDigest = MessageDigest
					.getInstance("");
			messageDigest.update(md5);
			byte[] byteDigest = messageDigest.digest();
			for (int i = 0; i < byteDigest.length; i++) {
				String str = Integer.toHexString(0xFF & byteDigest[i]);
				if (str.length() < 2) {
					str = "" + str;
				}
				md5StrBuff.append(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5StrBuff.toString();
	}

	public static String decrypt(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		try{
			byte[] base = Base64.decode(str);
			if (base == null) {
				return "";
			}
			String base1 = new String(base);
			// 前四位 和 5-8 位交换回来
			if(base1.length() > 7){
				base1 = new StringBuilder(base1.substring(4, 8)).append(
						base1.substring(0, 4)).append(base1.substring(8)).toString();
			}
			// 翻转
			base1 = new StringBuilder(base1).reverse().toString();
			// Base64 解码
			base = Base64.decode(base1);
			if (base == null) {
				return "";
			}
			base1 = new String(base);
			return base1;
		}catch(Exception e){
			// Any decoding failure yields an empty string instead of an exception.
			return "";
		}
	}
	
	public static JSONObject parseJSONObject(String str) throws JSONException{
		boolean flag = false;
		// The first 32 characters are taken as the hex digest of the rest; a digest mismatch or a
		// shorter string gives null.
		if (str != null && str.length() >= 32) {
			flag = true;
		}
		if(flag){
			String md5 = str.substring(0, 32);
			String jsonstr = str.substring(32);
			if (md5.equals(NetUtils.MD5Encode(jsonstr.getBytes()))) {
				return new JSONObject(jsonstr);
			}
		}
		return null;
	}
	
	public static String[] getServicesList(String compressed){
		try{
			if(TextUtils.isEmpty(compressed)){
				return null;
			}
			String str = NetUtils.decrypt(compressed);
			// When decrypt fails and returns an empty string, the split yields a one-element array
			// holding an empty string.
			return str.split("\\|");
		}catch(Exception e){
			return null;
		}
	}
	
	public static String readConfig(File file){
		if(file.exists()){
			try{
				FileInputStream input = new FileInputStream(file);
				// The buffer is sized from available() and filled with one read call; a missing or
				// empty file gives an empty string.
				int length = input.available();
				if(length > 0){
					byte[] buffer = new byte[length];
					input.read(buffer);
					String result = new String(buffer);
					input.close();
					return result;
				}
				input.close();
				return "";
			}catch(Exception e){
				return "";
			}
		}
		return "";
	}
}
