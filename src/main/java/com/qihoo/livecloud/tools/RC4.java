package com.qihoo.livecloud.tools;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher, keyed by a string's UTF-8 bytes. Decrypting and encrypting are the
 * same operation.
 */
public class RC4 {

    public static String decry_RC4(byte[] data, String key) {
        byte[] plain = decry_RC4_toByte(data, key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] decry_RC4_toByte(byte[] data, String key) {
        if (data == null || key == null || key.isEmpty()) {
            return null;
        }
        return rc4(data, key.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] rc4(byte[] data, byte[] key) {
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
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
