/*
 * Static entry points that prepare an HttpRequest and pass it to HttpClientNative, either queued
 * as an HttpTask or run synchronously. Preparing appends the common query from HttpUtils to the
 * URL and adds headers: always a User-Agent, and a token cookie unless the URL matches one of two
 * fixed addresses. Preparing changes the request in place, so preparing the same request twice
 * appends the query twice. executeSyncRaw skips all preparation.
 */
package com.bralefen.network;

import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.Map;

public class HttpClient {
	/**
	 * Created at class load, though every method shown is static.
	 */
	private static HttpClient instance = new HttpClient();

	public static HttpClient getInstance() {
		return instance;
	}

	/**
	 * enqueue(request) adds the common query plus cookie and UA headers. enqueue(request,
	 * commonApi) adds only UA headers and adds the query only if commonApi is true. Both send the
	 * request; the answer goes to the request's listener, and the task can cancel it.
	 */
	public static HttpTask enqueue(HttpRequest request) {
		return start(HttpClientNative.enqueue(applyCommonParams(request)));
	}

	public static HttpTask enqueue(HttpRequest request, boolean commonApi) {
		return start(HttpClientNative.enqueue(prepareRequest(request, commonApi)));
	}

	/**
	 * A null request gives a null task, so execute runs only on a real task and callers must allow
	 * for null.
	 */
	private static HttpTask start(HttpTask task) {
		if (task != null) {
			task.execute();
		}
		return task;
	}

	/** The same as enqueue(request). */
	public static HttpTask addRequest(HttpRequest request) {
		return enqueue(request);
	}

	/** The same as enqueue(request, commonApi). */
	public static HttpTask addRequest(HttpRequest request, boolean commonApi) {
		return enqueue(request, commonApi);
	}

	public static HttpTask send(HttpRequest request) {
		return addRequest(request);
	}

	public static HttpTask execute(HttpRequest request) {
		return addRequest(request);
	}

	/**
	 * Blocks the calling thread. Returns null for a null request or an I/O error.
	 */
	public static HttpResponse executeSync(HttpRequest request) {
		return HttpClientNative.executeSync(applyCommonParams(request));
	}

	public static HttpResponse executeSyncRaw(HttpRequest request) {
		return HttpClientNative.executeSync(request);
	}

	public static HttpRequest applyCommonParams(HttpRequest request) {
		if (request == null) {
			return null;
		}
		appendCommonParams(request);
		addHeaders(request);
		return request;
	}


	private static HttpRequest prepareRequest(HttpRequest request, boolean commonApi) {
		if (request == null) {
			return null;
		}

		if (commonApi) {
			appendCommonParams(request);// 增加通用参数
		}

		addDefaultHeaders(request);// 增加默认的Header
		return request;
	}

	private static void appendCommonParams(HttpRequest request) {
		String url = request.getUrl();

		// A null or empty URL is left as it is.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Makes the URL end in ? or & before the common query q: a/b becomes a/b?q, a/b?x=1
		// becomes a/b?x=1&q, and a/b?x=1& gets q added directly.
		if (!url.contains("?")) {
			url += "?";
		}
		if (!url.endsWith("&") && !url.endsWith("?")) {
			url += "&";
		}
		String commonQuery = HttpUtils.buildCommonQuery();
		// A leading ? on the common query is dropped, so the URL never gets ?? or &?.
		if(commonQuery.indexOf("?")==0){
			commonQuery = commonQuery.substring(1);
		}
		url += commonQuery;
		request.setUrl(url);
	}

	private static void addHeaders(HttpRequest request) {
		HashMap<String, String> headers = null;
		// The match is a substring test, so any URL that contains either address counts.
		if (!TextUtils.isEmpty(request.getUrl())
				&& (request.getUrl().contains("http://gift.s3.streaming.example/pay")
				|| request.getUrl().contains("http://picture.s3.media.example/pictures/"))) {
			headers = buildUserAgentHeaders();// 这些地址只加UA，不带cookie
		} else {
			headers = buildHeaders();
		}
		if (headers == null || headers.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> entry:headers.entrySet()) {
			String key = entry.getKey();
			// Entries with an empty key are skipped; values are added as they are.
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			request.addHeader(key, entry.getValue());
		}
	}

	private static void addDefaultHeaders(HttpRequest request) {
		HashMap<String, String> headers = buildUserAgentHeaders();
		if (headers == null || headers.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> entry:headers.entrySet()) {
			String key = entry.getKey();
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			request.addHeader(key, entry.getValue());
		}
	}

	public static HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		// The cookie is added only when a token exists.
		if (!TextUtils.isEmpty(UserUtilsLite.getToken())) {
			headers.put("Cookie", "token=" + UserUtilsLite.getToken());
		}
		headers.put("User-Agent", HttpUtils.buildUserAgent());
		return headers;
	}
	
	public static HashMap<String, String> buildUserAgentHeaders() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("User-Agent", HttpUtils.buildUserAgent());
		return headers;
	}

}
