package com.bralefen.network;

/**
 * One failed request of a {@link ConcurrentDataLoader}, as its listener received it.
 */
public class ConcurrentFailedResult {
    public HttpError error;
    public int errno;
    public String message;
    public Object response;

    public ConcurrentFailedResult(HttpError error, int errno, String message, Object response) {
        this.error = error;
        this.errno = errno;
        this.message = message;
        this.response = response;
    }
}
