/*
 * Turns an HTTP response body into a JSONObject and reports the outcome to the listener through
 * postOnMain. onResponse returns at once without a listener and maps a null response to a code 1
 * failure. Otherwise it parses the body text and logs the URL and the result. It then delivers the
 * object, or reports a code 2 failure when reading or parsing threw.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends HttpRequest<JSONObject> {

	public JsonObjectRequest(String url, HttpListener listener) {
		this(0, url, listener);
	}

	public JsonObjectRequest(int method, String url, HttpListener listener) {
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
		JSONObject json = null;
		Exception exception = null;
		try {
			json = new JSONObject(response.body().string());
		} catch (JSONException | IOException e) {
			exception = e;
		}
		// Both log lines run before the branch, so a failed parse logs response = null.
		LivingLog.e("http", "url = " + getUrl());
		LivingLog.e("http", "response = " + json);
		if (exception != null) {
			LogUtils.logThrowable(exception);
			onFailure(new HttpError("", 2));
		} else {
			deliverResponse(json);
		}
	}

	protected void deliverResponse(final JSONObject json) {
		postOnMain(new Runnable() {

			@Override
			public void run() {
				mListener.onResponse(json);
			}
		});
	}

	/**
	 * Overrides the inherited handler without calling it; with no listener the error is dropped.
	 */
	@Override
	public void onFailure(final HttpError error) {
		if (mListener == null) {
			return;
		}
		postOnMain(new Runnable() {

			@Override
			public void run() {
				mListener.onFailure(error);
			}
		});
	}
}
