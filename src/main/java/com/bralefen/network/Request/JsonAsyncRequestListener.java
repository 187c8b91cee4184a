package com.bralefen.network.Request;

import org.json.JSONObject;

/**
 * A {@link JsonRequestListener} that also gets the JSON answer on the request's own thread,
 * before the main-thread callbacks ({@link JsonRequest#deliverResponse}).
 */
public interface JsonAsyncRequestListener extends JsonRequestListener {

    void onAsyncResponse(JSONObject json);
}
