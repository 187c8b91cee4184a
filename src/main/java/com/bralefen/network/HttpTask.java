package com.bralefen.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One request on its way: execute sends it, and the request gets the response or the failure.
 */
public class HttpTask implements IHttpTask {

    private HttpRequest request;
    private Call call;

    public void setRequest(HttpRequest request) {
        this.request = request;
        if (request != null) {
            request.setTask(this);
        }
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public boolean isCancelled() {
        return call == null || call.isCanceled();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void execute() {
        if (call == null || request == null) {
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    request.onFailure(new HttpError(e));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                request.onResponse(response);
            }
        });
    }
}
