/*
 * Hands the HTTP response body to the listener as a raw InputStream. onResponse calls the listener
 * directly, not through postOnMain. A null response becomes a code 1 failure.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.InputStream;

import okhttp3.Response;

public class InputStreamRequest extends HttpRequest<InputStream> {

	public InputStreamRequest(String url, HttpListener listener) {
		this(0, url, listener);
	}

	public InputStreamRequest(int method, String url, HttpListener listener) {
		super(method, url, listener);
	}

	@Override
	public void onResponse(final Response response) {
		if (mListener == null) {
			return;
		}
		if (response == null) {
			onFailure(new HttpError("", 1));
			return;
		}
		// The stream is passed on unread, so the listener is the one that consumes the body.
		InputStream inputStream = response.body().byteStream();

		mListener.onResponse(inputStream);
	}
}
