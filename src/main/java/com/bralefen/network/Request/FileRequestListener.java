package com.bralefen.network.Request;

import com.bralefen.network.HttpListener;

/**
 * Listener of a {@link DownloadFileRequest}: onAsyncResponse gets the written file on the network
 * thread first (to check or unpack it), then onResponse on the main thread.
 */
public interface FileRequestListener<T> extends HttpListener<T> {

    void onAsyncResponse(T response);
}
