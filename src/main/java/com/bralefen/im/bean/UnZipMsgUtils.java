package com.bralefen.im.bean;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * 消息的 extends 可能压缩下发：此时它只带一个 "zip" 字段，值为 gzip 后 Base64 编码的 JSON
 */
public class UnZipMsgUtils {

    public static JSONObject unzip(JSONObject extendsObj) {
        if (extendsObj == null || !extendsObj.has("zip")) {
            return extendsObj;
        }
        try {
            byte[] data = Base64.decode(extendsObj.optString("zip"), Base64.DEFAULT);
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return extendsObj;
        }
    }
}
