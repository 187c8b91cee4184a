package com.qihoo.qchat.s3.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One multipart form POST to the upload server (boundary "1a2b3c", as the body is built by the
 * caller). upload() blocks, so it runs off the main thread; the callback gets the bytes as they
 * are written, then the server's answer (HTTP 200) or its status code and message.
 */
public class LiveCloudHttp {
    private static final int CHUNK = 8 * 1024;

    private final String mUrl;
    private final LiveCloudHttpParam mParam;
    private HttpCallBack mCallBack;

    public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        mUrl = url;
        mParam = param != null ? param : new LiveCloudHttpParam();
        mCallBack = callBack;
    }

    public void setCallBack(HttpCallBack callBack) {
        mCallBack = callBack;
    }

    protected void upload(byte[] body) {
        if (body == null) {
            mCallBack.onFailed(-1, "empty body");
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(mParam.connectTimeout);
            conn.setReadTimeout(mParam.readTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=1a2b3c");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            for (int off = 0; off < body.length; off += CHUNK) {
                int len = Math.min(CHUNK, body.length - off);
                out.write(body, off, len);
                mCallBack.onProgressAdd(len);
            }
            out.close();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                mCallBack.onSuccess(read(conn.getInputStream()));
            } else {
                mCallBack.onFailed(code, conn.getResponseMessage());
            }
        } catch (IOException e) {
            mCallBack.onFailed(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
