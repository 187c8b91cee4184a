/*
 * Builds a response bean from a JSON envelope: the "data" object is parsed into clz and also kept
 * as raw JSON text, and errno, errmsg, time, consume and md5 are copied from the envelope.
 */
package com.bralefen.network.utils;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class EncryptBean<T> {

    public <T extends BaseBean> T parse(JSONObject object,Class<? extends T> clz) {
        T result = null;
        try {
            T data = null;
            JSONObject dataJsonObject = object.optJSONObject("data");
            if (dataJsonObject != null) {
                data = JSONUtils.fromJson(clz, dataJsonObject.toString());
                data.data= dataJsonObject.toString();
            }
            // With no data object, clz is created through newInstance, so it needs an accessible
            // no-argument constructor; missing envelope fields take opt defaults of 0 or the empty
            // string.
            if (data == null) {
                data= clz.newInstance();
            }
            data.errno = object.optInt("errno");
            data.errmsg = object.optString("errmsg");
            data.time = object.optLong("time");
            data.consume = object.optInt("consume");
            data.md5 = object.optString("md5");
            result = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
