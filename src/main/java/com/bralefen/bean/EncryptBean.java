/*
 * Turns a JSON response envelope into a BaseBean subclass. The "data" object is bound to the
 * requested class, and the raw data text is kept on the bean. errno, errmsg, time, consume and md5
 * are copied from the top level. parseString takes an already parsed JSONObject;
 * parseStringNoDecrypt parses a response string first and otherwise does the same. Either method
 * returns null on any exception.
 */
package com.bralefen.bean;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class EncryptBean<T> {

    /**
     * The data object is serialized back to text and bound with JSONUtils. If fromJson yields
     * null, the assignment to data below throws, and the catch returns null. That means the
     * newInstance fallback is reached only when there is no data object.
     */
    public <T extends BaseBean> T parseString(JSONObject object, Class<? extends T> cls) {
        BaseBean tempObj = null;
        T t = null;
        try {
            JSONObject object1 = object.optJSONObject("data");
            if (object1 != null) {
                String data = String.valueOf(object1);
                tempObj = JSONUtils.fromJson(cls, data);
                tempObj.data = data;
            }

            if (tempObj == null) {
                // Needs a public no-argument constructor on cls. If it has none, the exception is
                // caught and the method returns null.
                tempObj = cls.newInstance();
            }
            // Envelope fields fall back to org.json defaults when they are absent: 0 for the
            // numbers and "" for the strings.
            tempObj.errno = object.optInt("errno");
            tempObj.errmsg = object.optString("errmsg");
            tempObj.time = object.optLong("time");
            tempObj.consume = object.optInt("consume");
            tempObj.md5 = object.optString("md5");
            t = (T) tempObj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }

    public <T extends BaseBean> T parseStringNoDecrypt(String response, Class<? extends T> cls) {
        BaseBean tempObj = null;
        T t = null;
        try {
            // Invalid JSON text throws here and leads to a null result.
            JSONObject object = new JSONObject(response);
            JSONObject object1 = object.optJSONObject("data");
            if (object1 != null) {
                String data = String.valueOf(object1);
                tempObj = JSONUtils.fromJson(cls, data);
                tempObj.data = data;
            }

            if (tempObj == null) {
                tempObj = cls.newInstance();
            }
            tempObj.errno = object.optInt("errno");
            tempObj.errmsg = object.optString("errmsg");
            tempObj.time = object.optLong("time");
            tempObj.consume = object.optInt("consume");
            tempObj.md5 = object.optString("md5");
            t = (T) tempObj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }
}
