package com.alberen.utils;

/** Told of a render error: where it happened and its code. */
public interface RenderErrCb {
    void onErr(int tag, int errCode);
}
