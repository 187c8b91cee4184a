// Stand-in for xUtils 2 (not served by any registry here): quiet closing of cursors.
package com.lidroid.xutils.util;

import android.database.Cursor;

public class IOUtils {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void a(Cursor cursor) {
        closeQuietly(cursor);
    }
}
