package com.bralefen.uploadS3.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * URL-safe Base64 ('-' and '_' for '+' and '/'), on one line, of a string's UTF-8 bytes.
 */
public class UrlSafeBase64 {
    public static String encodeToString(String data) {
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
