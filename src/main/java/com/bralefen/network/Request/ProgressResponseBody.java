/*
 * Wraps a response body so that every read from its source reports the running byte count to a
 * listener. The buffered source is built on first use and then reused, so the count covers the
 * whole body.
 */
package com.bralefen.network.Request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {


    private final ResponseBody responseBody;
    private final ProgressResponseListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(sourceFile(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source sourceFile(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long byteRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing and sets done, e.g. reads of 8192
                // and then -1 on an 8192-byte body report 8192/false and then 8192/true.
                totalBytesRead += byteRead != -1 ? byteRead:0;
                // Called on every read, on whichever thread consumes the body, so the listener
                // must be non-null.
                progressListener.onResponseProgress(totalBytesRead, responseBody.contentLength(), byteRead == -1);
                return byteRead;
            }
        };
    }


    public interface ProgressResponseListener {
        void onResponseProgress(long readBytes, long totalBytes, boolean done);
    }
}
