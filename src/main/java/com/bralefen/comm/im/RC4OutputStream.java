/*
 * Wraps an OutputStream and writes each byte array through RC4 encryption when built with a
 * non-empty key, or unchanged otherwise. The slice form copies its range into a new array, and
 * writeInt converts through Utils.intToBytes, so all three writes end in the single-array path.
 */
package com.bralefen.comm.im;

import com.bralefen.comm.common.RC4;
import com.bralefen.comm.common.Utils;

import java.io.IOException;
import java.io.OutputStream;

class RC4OutputStream {
	private OutputStream output;
	private RC4 cipher = null;

	public RC4OutputStream(String key, OutputStream out) {
		output = out;
		if (key != null && key.length() > 0)
			cipher = new RC4(key);
	}

	public void write(byte[] b) throws IOException {
		if (b == null)
			return;

		if (cipher != null) {
			byte[] nb = cipher.encrypt(b);
			output.write(nb);
		} else {
			output.write(b);
		}
	}

	public RC4 getCipher() {
		return cipher;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byte[] tmp = new byte[len];
		System.arraycopy(b, off, tmp, 0, len);
		write(tmp);
	}

	public void writeInt(int v) throws IOException {
		write(Utils.intToBytes(v));
	}

	public OutputStream getOutput() {
		return output;
	}
}
