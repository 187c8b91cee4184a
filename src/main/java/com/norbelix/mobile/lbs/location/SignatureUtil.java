package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.security.MessageDigest;

/**
 * Names the app to the location server: its app key, package and the SHA-1 of its signing
 * certificate go with every request URL.
 */
class SignatureUtil {
    static final Signer signer = new Signer();

    static void init(Context context) {
        signer.readPackage(context);
    }

    static class Signer {
        private String appKey;
        private String packageName;
        private String certSha1;

        void setAppKey(Context context, String appKey) {
            this.appKey = appKey;
            if (packageName == null) {
                readPackage(context);
            }
        }

        String signUrl(String url) {
            StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
            if (appKey != null) {
                sb.append("appkey=").append(appKey).append('&');
            }
            return sb.append("pkg=").append(packageName).append("&sha1=").append(certSha1).toString();
        }

        private void readPackage(Context context) {
            packageName = context.getPackageName();
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                if (signatures != null && signatures.length > 0) {
                    byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02X", b));
                    }
                    certSha1 = hex.toString();
                }
            } catch (Exception e) {
                Util.log("signature: " + e.getMessage());
            }
        }
    }
}
