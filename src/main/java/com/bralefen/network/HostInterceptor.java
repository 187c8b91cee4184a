/*
 * OkHttp interceptor that passes each request unchanged to the next step of the chain and returns
 * that step's response.
 */
package com.bralefen.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url =  request.url();
        String str = url.toString();
        if (str.contains("/Card/newsFeeds")){
        }
       return chain.proceed(request);
    }
}
