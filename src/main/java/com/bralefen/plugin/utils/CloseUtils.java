package com.bralefen.plugin.utils;

import java.io.Closeable;

/**
 * Closes a stream, ignoring a null one and any error on closing.
 */
public class CloseUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
