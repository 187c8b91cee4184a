package com.engine.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream to upload as one part of a multipart POST, with its length in bytes and its content
 * type. The request reads it once; the owner closes it when the request has answered.
 */
public class UploadStreamDescriber {

    public final InputStream stream;
    public final long length;
    public final String contentType;

    public UploadStreamDescriber(InputStream stream, long length, String contentType) {
        this.stream = stream;
        this.length = length;
        this.contentType = contentType;
    }

    public void close() {
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
