package com.bralefen.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.http.UploadStreamDescriber;
import com.engine.logfile.HLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.bralefen.network.Request.ProgressRequestBody;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * One HTTP request: its method (0 GET, 1 POST), URL, headers, GET and POST parameters and files.
 * HttpClientNative turns it into an OkHttp request; the response or the failure comes back to
 * onResponse and onFailure, which hand it to the listener on the main thread.
 */
public class HttpRequest<T> {

    public static final String TAG = "HttpRequest";

    public int mMethod;
    public boolean noCache;
    public boolean onlyFromLocal;
    protected String url;
    protected HttpListener<T> mListener;
    protected Object tag;
    protected boolean retry;
    /** True once a retry has answered, so the first attempt's failure is not delivered. */
    protected boolean retrysuccess;
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    protected final Map<String, String> mGetParams = new LinkedHashMap<>();
    protected final Map<String, String> mPostParams = new LinkedHashMap<>();
    /** The parameters that security requests send as one encrypted JSON body. */
    protected final HashMap<String, Object> mSecurityPostParams = new HashMap<>();
    protected final Map<String, File> mFiles = new LinkedHashMap<>();
    /** Streams sent as multipart parts, each under its name. */
    protected final Map<String, UploadStreamDescriber> mStreams = new LinkedHashMap<>();
    private ProgressRequestBody.ProgressRequestListener progressListener;
    private HttpTask task;
    protected byte[] mStreamData;
    private long startTime;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HttpRequest(int method, String url, HttpListener<T> listener) {
        this.mMethod = method;
        this.url = url;
        this.mListener = listener;
    }

    /** false makes the request skip the HTTP cache, as noCache. */
    public void setShouldCache(boolean shouldCache) {
        this.noCache = !shouldCache;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            mHeaders.put(key, value);
        }
    }

    public Headers getRequestHeaders() {
        return Headers.of(mHeaders);
    }

    public void addGetParameter(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mGetParams.put(key, value == null ? "" : value);
        }
    }

    public void addPostParameter(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            mPostParams.put(key, value == null ? "" : String.valueOf(value));
            mSecurityPostParams.put(key, value);
        }
    }

    public void addSecurityPostParameter(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            mSecurityPostParams.put(key, value);
        }
    }

    /** A parameter that goes where the method sends parameters: the query for GET, the body for POST. */
    public void addParam(String key, String value) {
        if (mMethod == 0) {
            addGetParameter(key, value);
        } else {
            addPostParameter(key, value);
        }
    }

    // The short names that callers use for the parameters above.

    public void addPostParam(String key, String value) {
        addPostParameter(key, value);
    }

    public void addQueryParam(String key, String value) {
        addGetParameter(key, value);
    }

    public void addGetParam(String key, String value) {
        addGetParameter(key, value);
    }

    public void addParameter(String key, String value) {
        addParam(key, value);
    }

    public void addParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
    }

    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setPostParameters(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addPostParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    public void addFile(String key, File file) {
        if (!TextUtils.isEmpty(key) && file != null) {
            mFiles.put(key, file);
        }
    }

    void setTask(HttpTask task) {
        this.task = task;
    }

    /** Cancels the call once the request is sent; its listener then hears nothing. */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /** Adds the file at path under the form name "file". */
    public void addFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            addFile("file", new File(path));
        }
    }

    /** Receives the upload progress of the files of a multipart POST. */
    public void setProgressListener(ProgressRequestBody.ProgressRequestListener listener) {
        progressListener = listener;
    }

    public void setStreamData(byte[] data) {
        mStreamData = data;
    }

    public boolean isFilePost() {
        return !mFiles.isEmpty() || !mStreams.isEmpty();
    }

    public boolean isStreamPost() {
        return mStreamData != null;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The GET parameters as a query to append to the URL: "?a=1&b=2", or "&a=1" when the URL has a query. */
    public String GetParameterForGet() {
        if (mGetParams.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mGetParams.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        String baseUrl = url == null ? "" : url;
        String sep = !baseUrl.contains("?") ? "?" : (baseUrl.endsWith("?") || baseUrl.endsWith("&") ? "" : "&");
        return sep + sb;
    }

    public RequestBody getRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mPostParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /** A multipart body of the POST parameters and files, or the stream data as it is. */
    public RequestBody getRequestBodyFile() {
        if (isStreamPost() && !isFilePost()) {
            return RequestBody.create(MediaType.parse("application/octet-stream"), mStreamData);
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mPostParams.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : mFiles.entrySet()) {
            File file = entry.getValue();
            MediaType type = MediaType.parse("application/octet-stream");
            builder.addFormDataPart(entry.getKey(), file.getName(), progressListener == null
                    ? RequestBody.create(type, file) : new ProgressRequestBody(type, file, progressListener));
        }
        for (Map.Entry<String, UploadStreamDescriber> entry : mStreams.entrySet()) {
            final UploadStreamDescriber stream = entry.getValue();
            builder.addFormDataPart(entry.getKey(), entry.getKey(), new RequestBody() {
                @Override
                public MediaType contentType() {
                    return stream.contentType == null ? null : MediaType.parse(stream.contentType);
                }

                @Override
                public long contentLength() {
                    return stream.length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.writeAll(Okio.source(stream.stream));
                }
            });
        }
        return builder.build();
    }

    public void startRequestRecord() {
        startTime = System.currentTimeMillis();
    }

    protected void postOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public void onResponse(Response response) {
        if (response != null && response.body() != null) {
            response.body().close();
        }
    }

    public void onFailure(final HttpError error) {
        HLog.log(TAG, "onFailure " + url + " " + error);
        if (mListener == null || retrysuccess) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFailure(error);
                }
            }
        });
    }

    protected String appendRequestResult(String prefix, String suffix, int errno, String msg) {
        return prefix + "url=" + url + " cost=" + (System.currentTimeMillis() - startTime) + "ms errno=" + errno
                + " msg=" + msg + suffix;
    }

    protected void printRequestInfo(boolean success) {
        HLog.log(TAG, (success ? "success " : "fail ") + url + " get=" + mGetParams + " post=" + mPostParams.keySet());
    }

    protected void printRequestResult(int errno, String msg) {
        HLog.log(TAG, appendRequestResult("", "", errno, msg));
    }

    /** The streams to send as multipart parts, each under its name; replaces earlier ones. */
    public void setStreamParams(Map<String, UploadStreamDescriber> streams) {
        mStreams.clear();
        if (streams != null) {
            mStreams.putAll(streams);
        }
    }

    /** Adds the file at each path under its form name. */
    public void setFileParams(Map<String, String> filePaths) {
        for (Map.Entry<String, String> entry : filePaths.entrySet()) {
            addFile(entry.getKey(), new File(entry.getValue()));
        }
    }
}
