/*
 * Builds a signed, deflated and Base64-encoded user signature string. genUserSig fills in defaults
 * and hands off to buildUserSig. buildUserSig puts the version, identifier, app id, lifetime and
 * current time into a JSON object. calcHmacSig signs the same values with HMAC-SHA256, and the
 * signature is added to the JSON as TLS.sig. The JSON is then deflated and encoded with
 * urlSafeBase64. A missing key or a failed signature yields an empty string instead.
 */
package com.bralefen.im.sign;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateTestUserSig {
    /**
     * Lifetime in seconds that genUserSig passes on as TLS.expire: 604800 seconds is seven days.
     */
    private static final int DEFAULT_EXPIRE_SECONDS = 604800;
    private static final String EMPTY_STRING = "";

    public static String genUserSig(int accountId, String identifier) {
        return buildUserSig(accountId, identifier, DEFAULT_EXPIRE_SECONDS, null, EMPTY_STRING);
    }

    private static String buildUserSig(long sdkId, String identifier, long expireTime, byte[] userBuf, String priKetContent) {
        // TextUtils.isEmpty is true for both null and "", so either kind of key ends the build
        // before any JSON or MAC work.
        if (TextUtils.isEmpty(priKetContent)) {
            return EMPTY_STRING;
        }
        // Seconds since the epoch. This one value goes into both the JSON and the signed text, so
        // the two cannot disagree.
        long currTime = System.currentTimeMillis() / 1000;
        String base64UserBuff = null;
        JSONObject sigDoc = new JSONObject();
        try {
            sigDoc.put("TLS.ver", "2.0");
            sigDoc.put("TLS.identifier", identifier);
            sigDoc.put("TLS.sdkappid", sdkId);
            sigDoc.put("TLS.expire", expireTime);
            sigDoc.put("TLS.time", currTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != userBuf) {
            // No line breaks reach the JSON or the signed text.
            base64UserBuff = android.util.Base64.encodeToString(userBuf, android.util.Base64.NO_WRAP);
            try {
                sigDoc.put("TLS.userbuf", base64UserBuff);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // base64UserBuff is the same string stored under TLS.userbuf. When userBuf is null it
        // stays null, and the field is left out of both the JSON and the signed text.
        String sig = calcHmacSig(sdkId, identifier, currTime, expireTime, priKetContent, base64UserBuff);
        // calcHmacSig returns an empty string when the charset, the algorithm or the key is
        // rejected.
        if (sig.length() == 0) {
            return EMPTY_STRING;
        }
        try {
            sigDoc.put("TLS.sig", sig);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        Deflater compressor = new Deflater();
        compressor.setInput(sigDoc.toString().getBytes(Charset.forName("UTF-8")));
        compressor.finish();
        // A single deflate call writes into a 2048-byte buffer, and copyOfRange keeps only the
        // compressedBytesLength bytes actually written.
        byte[] compressedBytes = new byte[2048];
        int compressedBytesLength = compressor.deflate(compressedBytes);
        // end() frees the Deflater's native memory, and the Deflater is not used after this.
        compressor.end();
        return new String(urlSafeBase64(Arrays.copyOfRange(compressedBytes, 0, compressedBytesLength)));
    }

    private static String calcHmacSig(long sdkId, String identifier, long currTime, long expireTime, String priKetContent, String base64UserBuff) {
        // The signed text is one "name:value" line per field, in a fixed order. For identifier u1,
        // app id 7, time 100 and expire 604800 it is
        // "TLS.identifier:u1\nTLS.sdkappid:7\nTLS.time:100\nTLS.expire:604800\n".
        String contentToBeSigned = "TLS.identifier:" + identifier + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.sdkappid:" + sdkId + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.time:" + currTime + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.expire:" + expireTime + "\n";
        if (null != base64UserBuff) {
            contentToBeSigned = contentToBeSigned + "TLS.userbuf:" + base64UserBuff + "\n";
        }
        try {
            byte[] byteKey = priKetContent.getBytes("UTF-8");
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(byteKey, "HmacSHA256"));
            return new String(android.util.Base64.encode(hmac.doFinal(contentToBeSigned.getBytes("UTF-8")), android.util.Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            return EMPTY_STRING;
        } catch (NoSuchAlgorithmException e2) {
            return EMPTY_STRING;
        } catch (InvalidKeyException e3) {
            return EMPTY_STRING;
        }
    }

    // Base64 with '+' -> '*', '/' -> '-', '=' -> '_'
    private static byte[] urlSafeBase64(byte[] data) {
        // NO_WRAP keeps newlines out of the output. Base64 output is plain ASCII, so getBytes
        // yields one byte per character for the swap loop below.
        byte[] base64 = new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP)).getBytes();
        for (int i = 0; i < base64.length; i++) {
            switch (base64[i]) {
                case 43:
                    base64[i] = 42;
                    break;
                case 47:
                    base64[i] = 45;
                    break;
                case 61:
                    base64[i] = 95;
                    break;
                default:
                    break;
            }
        }
        return base64;
    }
}
