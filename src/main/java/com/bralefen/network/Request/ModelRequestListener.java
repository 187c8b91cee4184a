package com.bralefen.network.Request;

import com.bralefen.network.HttpError;

/**
 * Receives the parsed answer of a model request: onAsyncResponse on the network thread first,
 * then onResponse or onFailure on the main thread.
 */
public interface ModelRequestListener<T> {

    default void onAsyncResponse(T response) {
    }

    void onResponse(T response);

    void onFailure(HttpError error, int errno, String errmsg, T response);
}
