package com.bralefen.h5plugin.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJSBridgeMethod {
	/*
	  	method: string,
		callback: string,
		params: object
	 */

	/**
	 * JS要调用的方法接口.
	 * @param params
	 */
	void onCall(String method, String callback, JSONObject params) throws JSONException;
}
