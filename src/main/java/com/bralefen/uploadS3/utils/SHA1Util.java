/*
 * Computes a SHA-1 digest of a byte array and renders it as a lowercase hex string, two characters
 * per byte.
 */
package com.bralefen.uploadS3.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {
    /*
     * 转16进制字符串
     */
    private static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();

        // The loop body runs twice per byte, first on the high nibble and then on the low one. For
        // byte 0xAB, the digits 10 and 11 give 'a' and 'b'.
        for (int j = 0; j < b.length; ++j) {
            // high nibble first, then low nibble
            int digit = (b[j] >>> 4) & 0x0f;
            int i = 0;
            do {
                if (digit >= 0 && digit <= 9) {
                    buffer.append((char) ('0' + digit));
                } else {
                    buffer.append((char) ('a' + digit - 10));
                }
                digit = b[j] & 0x0f;
                i++;
                if (i > 1) {
                    break;
                }
            } while (true);
        }
        return buffer.toString();
    }

    /*
     * SHA1
     */
    public static String sha1(byte[] data) {
        MessageDigest mDigest;
        byte[] result=new byte[40];
        try {
            // SHA-1 yields 20 bytes, so a normal result is 40 hex characters.
            mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(data, 0, data.length);
            result = mDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return toHexString(result);
    }

}
