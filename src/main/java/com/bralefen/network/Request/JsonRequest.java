/*
 * Parses a response body as JSON, reads its errno field and routes the result to a
 * JsonRequestListener. Errno 0 goes to deliverResponse; any other errno, and any transport or
 * parse failure, goes to deliverFailure. Both paths post the listener call through postOnMain.
 * deliverFailure also posts a UserStateBean on the event bus for errno 1105, and for 1104 while a
 * user is logged in. A subclass may replace parseResponse and set failureReported so that
 * onResponse does not report a second failure.
 */
package com.bralefen.network.Request;

import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.UserStateBean;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends HttpRequest<JSONObject> {

	public JsonRequestListener listener;
	private static final String TAG = "JsonRequest";
	/** Set by a parseResponse that has already reported its own failure, so none is reported again. */
	protected boolean failureReported;

	public void setListener(JsonRequestListener l) {
		listener = l;
	}

	public JsonRequest(String url, JsonRequestListener listener) {
		this(0, url, listener);
	}

	public JsonRequest(int method, String url, JsonRequestListener listener) {
		// null is passed up to the superclass; this class keeps its listener in its own field.
		super(method, url, null);

		this.listener = listener;
	}

	@Override
	public void onFailure(final HttpError error) {
		super.onFailure(error);
		if (listener == null) {
			return;
		}
		// Reports errno -1 with no message and no JSON, so neither the 1105 nor the 1104 branch in
		// deliverFailure is taken.
		deliverFailure(error, -1, null,null);
	}

	protected JSONObject parseResponse(final Response response) {
		JSONObject json = null;
		try {
			// Any read or parse error leaves json null, which onResponse turns into a code 2
			// failure.
			json = new JSONObject(response.body().string());
		} catch (JSONException | IOException e) {
		}
		return json;
	}

	protected void deliverResponse(final JSONObject json) {
		// An async listener gets the object at once on the calling thread, before the postOnMain
		// call.
		if(listener != null && listener instanceof JsonAsyncRequestListener){
			((JsonAsyncRequestListener)listener).onAsyncResponse(json);
		}
		if (listener == null) {
			return;
		}
		printRequestInfo(true);
		printRequestResult(0,"");
		postOnMain(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onResponse(json);
			}
		});
	}

	protected void deliverFailure(final HttpError error, final int errno,
			final String errmsg,final JSONObject json) {
		printRequestInfo(false);
		printRequestResult(errno, error == null ? errmsg : error.toString());
		if(errno == 1105){
			UserStateBean bean = new UserStateBean(34);
			bean.errno = errno;
			bean.errmsg = errmsg;
			// In this class only onResponse can pass errno 1105, and it always passes the parsed
			// JSON here.
			JSONObject data = json.optJSONObject("data");
			if(data != null){
				bean.data = data.toString();
			}
			EventBusManager.getInstance().getEventBus().post(bean);
		}else if (errno == 1104 && UserUtilsLite.isLoggedIn()){
			//token失效
			UserStateBean bean = new UserStateBean(39);
			bean.errno = errno;
			EventBusManager.getInstance().getEventBus().post(bean);
		}
		postOnMain(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onFailure(error,errno,errmsg,json);
			}
		});
	}

	@Override
	public void onResponse(final Response response) {
		if (listener == null) {
			return;
		}
		if (response == null) {
			onFailure(new HttpError("", 1));
			return;
		}

		JSONObject json = parseResponse(response);
		if (json == null) {
			if (!failureReported) {
				onFailure(new HttpError("", 2));
			}
			return;
		}

		// Example: {"errno":1104,"errmsg":"x"} yields 1104 and goes to deliverFailure with message
		// x. A body with no errno yields -1 and also fails.
		int errno = parseErrno(json);
		if (errno != 0) {
			deliverFailure(null, errno, parseErrmsg(json),json);
		} else {
			deliverResponse(json);
		}
	}

	private int parseErrno(JSONObject json) {
		try {
			return json.getInt("errno");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private String parseErrmsg(JSONObject json) {
		try {
			return json.getString("errmsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
