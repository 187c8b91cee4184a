package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

import org.json.JSONObject;

/**
 * Receives the JSON answer of a {@link JsonRequest} on the main thread.
 */
public interface JsonRequestListener {

    void onResponse(JSONObject json);

    void onFailure(HttpError error, int errno, String errmsg, JSONObject json);
}
