/*
 * Posts mSecurityPostParams as JSON encrypted by HttpEncryptUtils in a text/plain body, and
 * decrypts the response body before parsing it as a JSONObject for the JsonRequest superclass.
 * With no parameters, an empty string is encrypted and sent.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.network.HttpError;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.utils.LogUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SecurityPostJsonRequest extends JsonRequest {

	private static final String logTag = "SecurityPostJsonRequest";

	public SecurityPostJsonRequest(String url) {
		super(1, url, null);
	}

	public SecurityPostJsonRequest(String url, JsonRequestListener listener) {
		super(1, url, listener);
	}


	/**
	 * 重写父类方法，先转成json，再加密
	 */
	@Override
	public RequestBody getRequestBody() {
		String json = "";
		if (mSecurityPostParams != null && mSecurityPostParams.size() > 0) {
			json = JSONUtils.toJson(mSecurityPostParams);
		}
		LogUtils.log(logTag,"getRequestBody:onFailure:json:"+json);
		String jcontent = HttpEncryptUtils.encrypt(json);
		LogUtils.log(logTag,"getRequestBody:onFailure:jcontent:"+jcontent);
		return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), jcontent);
	}
	
	@Override
	protected JSONObject parseResponse(Response response) {
		if (response == null) {
            return null;
        }

		JSONObject json = null;
		String body = "";
        try {
        	body = response.body().string();
            if (!TextUtils.isEmpty(body)) {
            	// The whole body is decrypted before JSON parsing, so a decrypt error and a JSON
            	// error both land in the catch below.
            	String data = HttpEncryptUtils.decrypt(body);
                json = new JSONObject(data);
            } else {
				// Empty bodies are reported here with errno -1 and the URL is logged.
				deliverFailure(new HttpError("body is null"), -1, "body is null", null);
            	HLog.log(logTag, "httprequest:"+getUrl()+"   ---   body:" + body);
            }
        } catch (Exception e) {
			deliverFailure(new HttpError(e.toString()), -1, "body is null", null);
			HLog.log(logTag, "httprequest:"+getUrl()+"   ---   body:" + body + "   ---   e:" + e.toString());
        }
		
		// failureReported is true exactly when null is returned, and both null paths above have
		// already called deliverFailure.
		failureReported = json == null;
		return json;
	}
}
