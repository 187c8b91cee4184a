/*
 * Computes MD5 digests of strings, byte arrays, files and streams and renders them as 32-character
 * lowercase hex, or folds the first four digest bytes into an int. The string and byte methods pad
 * each byte by hand and return an empty string on any exception. The file and stream paths read in
 * 1 KB chunks through updateDigest, encode through encodeHex, and let IOException propagate.
 */
package com.bralefen.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static final String ALGORITHM = "MD5";
    private static final int BUFFER_SIZE = 1024;
    private static final char[] HEX_DIGITS_LOWER;
    private static final char[] HEX_DIGITS_UPPER;

    static {
        HEX_DIGITS_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        HEX_DIGITS_UPPER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }

    /**
     * Each digest byte is made unsigned and padded to two digits: byte -1 becomes 255 and "ff",
     * and byte 10 becomes "0a", so a result is 32 characters. Any exception, such as one from a
     * null content, leaves the empty string.
     */
    public static String md5String(String content) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update(content.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer(str);
            int i = 0;
            while (i < messageDigest.length) {
                int num = messageDigest[i];
                if (num < 0) {
                    num += 256;
                }
                if (num < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(num));
                i++;
            }
            str = hexString.toString();
        } catch (Exception e) {
        }
        return str;
    }

    public static String md5Bytes(byte[] bytes) {
        String str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update(bytes);
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer(str);
            int i = 0;
            while (i < messageDigest.length) {
                int num = messageDigest[i];
                if (num < 0) {
                    num += 256;
                }
                if (num < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(num));
                i++;
            }
            str = hexString.toString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Writes two chars per byte, high nibble first, so 0xA7 gives 'a' then '7'. The masks apply to
     * the int-promoted byte, so negative bytes still index 0 to 15.
     */
    private static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[(l << 1)];
        int i = 0;
        int outIndex = 0;
        while (i < l) {
            int lowIndex = outIndex + 1;
            out[outIndex] = toDigits[(data[i] & 240) >>> 4];
            outIndex = lowIndex + 1;
            out[lowIndex] = toDigits[data[i] & 15];
            i++;
        }
        return out;
    }

    private static char[] encodeHexCase(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? HEX_DIGITS_LOWER : HEX_DIGITS_UPPER);
    }

    private static char[] encodeHexLower(byte[] data) {
        return encodeHexCase(data, true);
    }

    private static String bytesToHex(byte[] data) {
        return new String(encodeHexLower(data));
    }

    private static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // read returns -1 only at end of stream, and each count read feeds exactly that many bytes
        // to the digest.
        for (int read = data.read(buffer, 0, BUFFER_SIZE); read > -1; read = data.read(buffer, 0, BUFFER_SIZE)) {
            digest.update(buffer, 0, read);
        }
        return digest;
    }

    private static byte[] digestStream(MessageDigest digest, InputStream data) throws IOException {
        return updateDigest(digest, data).digest();
    }

    private static MessageDigest newMd5Digest() {
        return getDigest(ALGORITHM);
    }

    private static byte[] md5DigestBytes(InputStream data) throws IOException {
        return digestStream(newMd5Digest(), data);
    }

    /**
     * Turns the checked NoSuchAlgorithmException into an unchecked IllegalArgumentException.
     */
    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5File(File file) throws IOException {
        // A null or missing file gives "" instead of an exception.
        if (file == null || !file.exists()) {
            return "";
        }
        FileInputStream in = new FileInputStream(file);
        try {
            return bytesToHex(md5DigestBytes(in));
        } finally {
            in.close();
        }
    }

    /**
     * Reads the stream to its end and leaves it open; the caller closes it.
     */
    public static String md5Stream(InputStream dataStream) throws IOException {
        return bytesToHex(md5DigestBytes(dataStream));
    }

    public static int md5ToInteger(String content) {
        int i = 0;
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update(content.getBytes());
            byte[] digests = digest.digest();
            // Big-endian: first bytes 0x12 0x34 0x56 0x78 give 0x12345678, and Math.abs is then
            // applied.
            for (int offset = 0; offset < 4; offset++) {
                i = (i << 8) | (digests[offset] & 255);
            }
            return Math.abs(i);
        } catch (Exception ex) {
            Log.e(ALGORITHM, "md5String2Integer ", ex);
            return 0;
        }
    }

    public static String md5(String content) {
        return md5String(content);
    }
}
