package com.qihoo.livecloud.tools;

import android.util.Base64;

/**
 * Base64 with the URL-safe alphabet ('-' and '_'); flags are android.util.Base64's.
 */
public class URLSafeBase64 {

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags | Base64.URL_SAFE);
    }
}
