/*
 * Runs an HTTP request whose result is the response body as text, and turns the OkHttp Response
 * into one listener callback. onResponse rejects a missing or non-2xx response with error code 1.
 * Otherwise it reads the body through parseResponse and either passes the text to notifySuccess or
 * reports code 2 when parsing yields null. Both outcomes reach the listener through postOnMain,
 * and nothing is sent when no listener is set.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.IOException;

import okhttp3.Response;

/**
 * 字符串类型的请求
 */
public class StringRequest extends HttpRequest<String> {
    /** Set by a parseResponse that has already reported its own failure, so none is reported again. */
    protected boolean failureReported;

    public StringRequest(String url, HttpListener<String> listener) {
        this(0, url, listener);
    }

    public StringRequest(int method, String url, HttpListener<String> listener) {
        super(method, url, listener);
    }

    @Override
    public void onResponse(Response response) {
        // Without a listener the response is dropped, which is what lets notifySuccess read
        // mListener without its own null check.
        if (mListener == null) {
            return;
        }

        if (response == null) {
            onFailure(new HttpError("", 1));
            return;
        }
        if (!response.isSuccessful()) {
            onFailure(new HttpError("", 1));
            return;
        }

        String object = parseResponse(response);
        if (object != null) {
            notifySuccess(object);
        } else if (!failureReported) {
            onFailure(new HttpError("", 2));
        }
    }

    protected String parseResponse(Response response) {
        if (response == null) {
            return null;
        }

        try {
            // string() reads the whole body into memory; an IOException while reading is printed
            // and becomes a null result, which onResponse reports as code 2.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void notifySuccess(final String result) {
        postOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onResponse(result);
            }
        });
    }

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
