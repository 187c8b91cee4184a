/*
 * Sends the given string as a JSON request body with method 1 instead of the default 0, and
 * handles the reply as JsonRequest does.
 */
package com.bralefen.network.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonPostRequest extends JsonRequest {
	private String body = "";

	public JsonPostRequest(
			String url,
			JsonRequestListener listener,
			String body_str) {
		super(1, url, listener);
		body = body_str;
	}

	@Override
	public RequestBody getRequestBody(){
		return RequestBody.create(MediaType.parse("application/json;charset=utf-8"),body);
	}
}
