/*
 * Wraps an InputStream and fills caller buffers with reads of the full requested length,
 * decrypting through RC4 when a non-empty key was given. readBytes loops on the underlying stream
 * until the length has arrived. It then runs the whole buffer through the cipher or keeps it as
 * read, and copies it into the caller's array.
 */
package com.bralefen.comm.im;

import com.bralefen.comm.common.RC4;

import java.io.IOException;
import java.io.InputStream;

class RC4InputStream {
	private InputStream input;
	private RC4 cipher = null;

	public RC4InputStream(String key, InputStream in) {
		input = in;
		if (key != null && key.length() > 0)
			cipher = new RC4(key);
	}

	public InputStream getInput() {
		return input;
	}

	public int read(byte[] b) throws IOException {
		return readBytes(b, 0, b.length, true);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return readBytes(b, off, len, true);
	}

	public synchronized int readBytes(byte[] b, int off, int len, boolean decrypt)
			throws IOException {
		byte[] in = new byte[len];

		int lenSum = len;
		int offset = 0;

		int n = 0;
		do {
			n = input.read(in, offset, lenSum);
			if (n <= 0) {
				break;
			}
			lenSum -= n;
			offset += n;
		} while (lenSum > 0);

		// n stays positive only when the loop filled the buffer, so a read that ends with zero or
		// less returns -1, as does a request for len 0.
		if (n > 0) {
			byte[] tmp;
			// the cipher is applied only when the flag is true
			if (!decrypt || cipher == null) {
				tmp = in;
			} else {
				tmp = cipher.decrypt(in);
			}
			System.arraycopy(tmp, 0, b, off, len);
			return (len - lenSum);
		}
		return -1;

	}
}
