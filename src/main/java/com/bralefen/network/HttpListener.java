package com.bralefen.network;

/**
 * Receives the result of an {@link HttpRequest}.
 */
public interface HttpListener<T> {

    void onResponse(T response);

    void onFailure(HttpError error);
}
