/*
 * Turns an HttpRequest into an OkHttp Request and runs it on one shared OkHttpClient, either as an
 * unstarted HttpTask or synchronously. The client is built once, in a singleton created on first
 * use, with 20-second connect, read and write timeouts and no automatic retry after a connection
 * failure. buildRequest is the single conversion step: it calls the request's startRequestRecord,
 * adds query parameters for GETs, and picks the cache policy and body.
 */
package com.bralefen.network;

import com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation;
import com.bralefen.utils.LivingLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求客户端，基于okhttp
 */
public class HttpClientNative {
	public static final int TIMEOUT_MILLIS = 20000;// 超时时间为 20 秒
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile HttpClientNative instance;

	private OkHttpClient client = buildClient();

	public static HttpClientNative getInstance() {
		if (instance == null) {
			synchronized (HttpClientNative.class) {
				if (instance == null) {
					instance = new HttpClientNative();
				}
			}
		}
		return instance;
	}

	public static HttpTask enqueue(HttpRequest request) {
		if (request == null) {
			return null;
		}
		Request r = buildRequest(request);
		Call call = getInstance().getClient().newCall(r);
		// The task holds the call without starting it; HttpClient.start runs it.
		HttpTask task = new HttpTask();
		task.setRequest(request);
		task.setCall(call);
		return task;
	}

	public static HttpResponse executeSync(HttpRequest request) {
		if (request == null) {
			return null;
		}
		Request r = buildRequest(request);
		Call call = getInstance().getClient().newCall(r);
		try {
			// Responses with HTTP error codes are still returned; only an IOException is logged
			// and gives null.
			return new HttpResponse(call.execute());
		} catch (IOException e) {
			LivingLog.logError(HttpRequest.TAG, "addRequestSync error!", e);
		}
		return null;
	}

	public OkHttpClient getClient() {
		return client;
	}

	private static OkHttpClient buildClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		builder.connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		builder.readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		builder.writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

		builder.connectionPool(new ConnectionPool(10, 10, TimeUnit.MINUTES));// connection pool, max count = 10, max keep alive time = 10 minutes.
		builder.retryOnConnectionFailure(false);

		return OkHttp3Instrumentation.build(builder);
	}



	public static Request buildRequest(HttpRequest request) {
		if (request == null) {
			return null;
		}
		request.startRequestRecord();
		Request.Builder builder = new Request.Builder();
		String url = request.getUrl();
		// mMethod 0 is sent as GET and 1 as POST. Any other value throws a RuntimeException at the
		// switch below, after the URL and headers were set.
		if (request.mMethod == 0) {
			// The GET parameter string is appended as returned, with no separator added here.
			url += request.GetParameterForGet();
		}
		builder.url(url);
		builder.tag(request.getTag());
		builder.headers(request.getRequestHeaders());
		// noCache takes priority when both flags are set; with neither flag set, the default cache
		// policy applies.
		if (request.noCache) {
			builder.cacheControl(CacheControl.FORCE_NETWORK);
		} else if (request.onlyFromLocal) {
			builder.cacheControl(CacheControl.FORCE_CACHE);
		}
		switch (request.mMethod) {
			case 0:
				builder.get();
				break;
			case 1:
				// File and stream posts take their body from getRequestBodyFile; all other posts
				// use getRequestBody.
				if (request.isFilePost() || request.isStreamPost()) {
					builder.post(request.getRequestBodyFile());
				} else {
					builder.post(request.getRequestBody());
				}
				break;
			default:
				throw new RuntimeException("Unsupported http method.");

		}
		return builder.build();
	}

}
