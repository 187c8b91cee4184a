/*
 * Sends asynchronous HTTP POST requests through one OkHttp client and reports each outcome to an
 * HttpCallback. Form maps and JSON strings are turned into request bodies, then follow one shared
 * path that builds the request and enqueues it. Network failures and non-2xx statuses go to
 * onHttpError, and successful bodies go to onHttpResponse. The callbacks run on OkHttp's
 * dispatcher threads, not on the caller's thread.
 */
package com.qihoo.qchat.net.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpAdapter {
    private OkHttpClient client;

    public HttpAdapter() {
        // The BASIC level logs only the request and response lines, not headers or bodies.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(); // log http logs
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .build();
    }

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * A null or empty map sends an empty form body.
     */
    public void postForm(String url, Map<String, String> form, final HttpCallback callback) {
        FormBody.Builder fb = new FormBody.Builder();
        if (form != null && !form.isEmpty()) {
            for (Map.Entry<String, String> item : form.entrySet()) {
                fb.add(item.getKey(), item.getValue());
            }
        }

        postInternal(url, fb.build(), callback);
    }

    public void postString(String url, String json, final HttpCallback callback) {
        postInternal(url, RequestBody.create(MEDIA_TYPE_JSON, json), callback);
    }

    /**
     * Building the request throws on a malformed URL. That error reaches the callback
     * synchronously on the calling thread, and no call is enqueued.
     */
    private void postInternal(String url, RequestBody body, final HttpCallback callback) {
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            callback.onHttpError(e);
            return;
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Makes sure the callback always receives a non-null exception.
                if (e != null) {
                    callback.onHttpError(e);
                } else {
                    callback.onHttpError(new IOException("no-exception"));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a 2xx status. string() reads the whole body and closes it.
                if (response.isSuccessful()) {
                    callback.onHttpResponse(response.body().string());
                } else {
                    // A failed response is closed before it is reported. For example, a 404
                    // becomes IOException("HTTP 404").
                    response.close();
                    callback.onHttpError(new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
