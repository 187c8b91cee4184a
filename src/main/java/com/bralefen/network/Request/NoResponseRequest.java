/*
 * Fires a request whose outcome is ignored: the response body is closed unread and every failure
 * is dropped.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;

import okhttp3.Response;

public class NoResponseRequest extends HttpRequest<Object> {
	public NoResponseRequest(String url) {
		this(0,url);
	}
	public NoResponseRequest(int method, String url) {
		super(method, url, null);
	}

	@Override
	public void onResponse(Response response) {
		response.body().close();
	}
	@Override
	public void onFailure(HttpError error) {
		
	}

}
