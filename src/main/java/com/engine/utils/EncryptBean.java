/*
 * Turns a server response envelope into a BaseBean subclass, starting from an encrypted string, an
 * already parsed JSONObject or a plain JSON string. All three methods follow the same steps:
 * deserialize the "data" object into clazz with JSONUtils and keep its raw text in the data field,
 * fall back to a no-argument instance when there is no data object, then copy errno, errmsg, time,
 * consume and md5 from the envelope. Any exception makes them return null.
 */
package com.engine.utils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class EncryptBean<T> {

	public  <T extends BaseBean> T parseEncryptedResponse(String response,Class<? extends T> clazz) {
		try {
			// The decrypted text is parsed below; a body that is not a JSON object throws, and the
			// method returns null.
			String dataStr = HttpEncryptUtils.decrypt(response);
			LivingLog.e("http", "encryptBean: " + dataStr);
			JSONObject object = new JSONObject(dataStr);
			T t = null;

			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				String dataJsonStr = String.valueOf(data);
				t = JSONUtils.fromJson(clazz, dataJsonStr);
				// A null from fromJson makes this assignment throw, so the method returns null
				// instead of reaching the fallback.
				t.data = dataJsonStr;
			}

			if (t == null) {
				// clazz needs an accessible no-argument constructor; otherwise the exception path
				// returns null.
				t = (T) clazz.newInstance();
			}
			// The opt getters return 0 or an empty string for missing keys, so absent envelope
			// fields do not fail the parse.
			t.errno = object.optInt("errno");
			t.errmsg = object.optString("errmsg");
			t.time = object.optLong("time");
			t.consume = object.optInt("consume");
			t.md5 = object.optString("md5");
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public <T extends BaseBean> T parseResponse(JSONObject object,
			Class<? extends T> clazz) {
		try {
			T t = null;
			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				String dataJsonStr = String.valueOf(data);
				t = JSONUtils.fromJson(clazz, dataJsonStr);
				t.data = dataJsonStr;
			}

			if (t == null) {
				t = (T) clazz.newInstance();
			}
			t.errno = object.optInt("errno");
			t.errmsg = object.optString("errmsg");
			t.time = object.optLong("time");
			t.consume = object.optInt("consume");
			t.md5 = object.optString("md5");
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public  <T extends BaseBean> T parsePlainResponse(String expectStatusResponse, Class<? extends T> clazz) {
		try {
			JSONObject object = new JSONObject(expectStatusResponse);
			T t = null;

			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				String dataJsonStr = String.valueOf(data);
				t = JSONUtils.fromJson(clazz, dataJsonStr);
				t.data = dataJsonStr;
			}

			if (t == null) {
				t = (T) clazz.newInstance();
			}
			t.errno = object.optInt("errno");
			t.errmsg = object.optString("errmsg");
			t.time = object.optLong("time");
			t.consume = object.optInt("consume");
			t.md5 = object.optString("md5");
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
