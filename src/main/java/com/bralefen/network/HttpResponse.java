package com.bralefen.network;

import okhttp3.Response;

/**
 * The answer to a request sent synchronously.
 */
public class HttpResponse {

    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
