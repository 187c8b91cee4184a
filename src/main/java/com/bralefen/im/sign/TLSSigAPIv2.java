/*
 * Makes user signatures for the one app id and secret key given to its constructor. genUserSig and
 * genUserSigWithBuf both go through genSig. genSig builds the JSON document and gets an
 * HMAC-SHA256 over the same fields from calcSignature. It adds that as TLS.sig, deflates the JSON
 * and URL-encodes it with the project's Base64 helper. Unlike GenerateTestUserSig, JSON errors
 * here are thrown to the caller rather than printed.
 */
package com.bralefen.im.sign;

import com.bralefen.utils.Base64;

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

public class TLSSigAPIv2 {
    /**
     * Only the constructor writes these two fields, and every signature this instance makes is
     * keyed and labelled by them.
     */
    private long sdkAppId;
    private String secretKey;

    public TLSSigAPIv2(long sdkAppId, String secretKey) {
        this.sdkAppId = sdkAppId;
        this.secretKey = secretKey;
    }

    private String calcSignature(String userId, long currTime, long expire, String base64UserBuf) {
        String contentToBeSigned = "TLS.identifier:" + userId + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.sdkappid:" + sdkAppId + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.time:" + currTime + "\n";
        contentToBeSigned = contentToBeSigned + "TLS.expire:" + expire + "\n";
        if (null != base64UserBuf) {
            contentToBeSigned = contentToBeSigned + "TLS.userbuf:" + base64UserBuf + "\n";
        }
        try {
            byte[] byteKey = secretKey.getBytes("UTF-8");
            Mac hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, "HmacSHA256");
            hmac.init(keySpec);
            // Any whitespace in the encoded MAC, such as line breaks, is removed, so TLS.sig holds
            // one unbroken token.
            return Base64.encode(hmac.doFinal(contentToBeSigned.getBytes("UTF-8"))).replaceAll("\\s*", "");
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (NoSuchAlgorithmException e2) {
            return "";
        } catch (InvalidKeyException e3) {
            return "";
        }
    }

    private String genSig(String userId, long expire, byte[] userBuf) throws JSONException {
        long currTime = System.currentTimeMillis() / 1000;
        JSONObject sigDoc = new JSONObject();
        sigDoc.put("TLS.ver", "2.0");
        sigDoc.put("TLS.identifier", userId);
        sigDoc.put("TLS.sdkappid", sdkAppId);
        sigDoc.put("TLS.expire", expire);
        sigDoc.put("TLS.time", currTime);
        String base64UserBuf = null;
        if (null != userBuf) {
            // Encoded once and reused for both the JSON and the signed text, so the two carry an
            // identical userbuf string.
            base64UserBuf = Base64.encode(userBuf);
            sigDoc.put("TLS.userbuf", base64UserBuf);
        }
        String sig = calcSignature(userId, currTime, expire, base64UserBuf);
        // calcSignature returns "" on any caught exception, and that empty string is passed on as
        // the result.
        if (sig.length() == 0) {
            return "";
        }
        sigDoc.put("TLS.sig", sig);
        Deflater compressor = new Deflater();
        compressor.setInput(sigDoc.toString().getBytes(Charset.forName("UTF-8")));
        compressor.finish();
        byte[] compressedBytes = new byte[2048];
        int compressedBytesLength = compressor.deflate(compressedBytes);
        compressor.end();
        // Whitespace is stripped from the final encoded text as well, so the whole signature is
        // one token.
        return new String(Base64.encodeUrl(Arrays.copyOfRange(compressedBytes, 0, compressedBytesLength))).replaceAll("\\s*", "");
    }

    public String genUserSig(String userId, long expire) throws JSONException {
        return genSig(userId, expire, null);
    }

    public String genUserSigWithBuf(String userId, long expire, byte[] userBuf) throws JSONException {
        return genSig(userId, expire, userBuf);
    }
}
