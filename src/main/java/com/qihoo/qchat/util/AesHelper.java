package com.qihoo.qchat.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds AES/CBC/PKCS5Padding ciphers whose key and IV are both derived from a string key, a key
 * length in bits and an int seed. The simple methods create a one-shot Encrypter or Decrypter,
 * call init, then run a single doFinal. Each of those classes records any setup failure, and
 * rethrows it when encrypt or decrypt is next called.
 */
public class AesHelper {

	private static final String TAG = "qchat.aesHelper";

	/**
	 * len is in bits, so 128 gives 16 bytes. The key's default-charset bytes are cut to that size
	 * or zero-filled up to it, e.g. a 5-byte key becomes 5 bytes followed by 11 zeros.
	 */
	private static byte[] ensureKey(String key, int len) throws Exception {

		int block_size = len / 8;
		byte[] bkey = key.getBytes();
		if (bkey.length > block_size) {
			byte[] newkey = new byte[block_size];
			System.arraycopy(bkey, 0, newkey, 0, block_size);
			return newkey;
		} else if (bkey.length < block_size) {
			// zero-padded up to the block size
			byte[] newkey = new byte[block_size];
			System.arraycopy(bkey, 0, newkey, 0, bkey.length);
			return newkey;
		} else {
			return bkey;
		}
	}

	/**
	 * Starts from the first 16 key bytes, so a key shorter than 16 bytes makes the copy throw. A
	 * nonzero seed then replaces bytes 0 to 3 with the seed in big-endian order, e.g. 0x01020304
	 * gives 1, 2, 3, 4. A zero seed leaves the IV equal to the key prefix.
	 */
	private static byte[] convertIV(byte[] key, int iv) {
		byte[] biv = new byte[16];
		System.arraycopy(key, 0, biv, 0, biv.length);
		if (0 != iv) {
			biv[3] = (byte) (iv & 0xff);
			biv[2] = (byte) ((iv >> 8) & 0xff);
			biv[1] = (byte) ((iv >> 16) & 0xff);
			biv[0] = (byte) ((iv >> 24) & 0xff);
		}
		return biv;
	}

	/**
	 * 常用的加密
	 * 
	 * @param key
	 * @param keylen
	 * @param seed
	 * @param body
	 * @return
	 * @throws Exception
	 */
	public static byte[] simpleEncrypt(String key, int keylen, int seed,
			byte[] body) throws Exception {
		Encrypter encrypter = new Encrypter();
		encrypter.init(key, keylen, seed);
		return encrypter.encrypt(body);
	}

	/**
	 * 常用的解密
	 * 
	 * @param key
	 * @param keylen
	 * @param seed
	 * @param userbody
	 * @return
	 * @throws Exception
	 */
	public static byte[] simpleDecrypt(String key, int keylen, int seed,
			byte[] userbody) throws Exception {
		Decrypter decrypter = new Decrypter();
		decrypter.init(key, keylen, seed);
		return decrypter.decrypt(userbody);
	}

	static public class Encrypter {

		private Cipher cipher;
		private Exception initError;

		/**
		 * Errors from key or IV setup are caught here rather than thrown, and are held in
		 * initError until encrypt is called.
		 */
		public void init(String key, int keylen, int iv) {
			try {
				byte[] bkey = ensureKey(key, keylen);
				SecretKeySpec spec = new SecretKeySpec(bkey, "AES");
				byte[] biv = convertIV(bkey, iv);
				IvParameterSpec ivspec = new IvParameterSpec(biv);

				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, spec, ivspec);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i(TAG, e.toString());
				cipher = null;
				initError = e;
			}
		}

		/**
		 * init must run first. If it never ran, both fields are null and doFinal is invoked on a
		 * null cipher.
		 */
		public byte[] encrypt(byte[] value) throws Exception {
			if (cipher == null && initError != null) {
				throw initError;
			}
			return cipher.doFinal(value);
		}
	}

	static public class Decrypter {

		private Cipher cipher;
		private Exception initError;

		public void init(String key, int keylen, int iv) {
			try {
				byte[] bkey = ensureKey(key, keylen);
				SecretKeySpec spec = new SecretKeySpec(bkey, "AES");
				byte[] biv = convertIV(bkey, iv);
				IvParameterSpec ivspec = new IvParameterSpec(biv);
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, spec, ivspec);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i(TAG, e.toString());
				cipher = null;
				initError = e;
			}
		}

		/**
		 * Mirrors Encrypter.encrypt. A wrong key, a wrong seed or corrupt input surfaces as an
		 * exception from doFinal, typically a padding error.
		 */
		public byte[] decrypt(byte[] value) throws Exception {
			if (cipher == null && initError != null) {
				throw initError;
			}
			return cipher.doFinal(value);
		}
	}
}
