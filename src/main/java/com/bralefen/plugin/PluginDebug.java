/*
 * Keeps a debug switch as a file named hj_debug in the app data directory: openDebug and
 * closeDebug overwrite it with "open" or "close", and isDebugOpen reads it back.
 */
package com.bralefen.plugin;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;

public class PluginDebug {
    private static final String DEBUG_FLAG_NAME = "hj_debug";
    private static final String TAG = "PluginDebug";

    public static void openDebug() {
        FileUtilsLite.writeFile(FileUtilsLite.getDataDirPath() + File.separator + "hj_debug", "open", false);
    }

    public static void closeDebug() {
        FileUtilsLite.writeFile(FileUtilsLite.getDataDirPath()  + File.separator + "hj_debug", "close", false);
    }

    /**
     * True only when the file exists and its trimmed content is exactly "open". A missing file, a
     * failed read or "close" gives false.
     */
    public static boolean isDebugOpen() {
        File file = new File(FileUtilsLite.getDataDirPath(), "hj_debug");
        boolean isOpen = true;
        if (!file.exists()) {
            return false;
        }
        String content = FileUtilsLite.readFile(file.getAbsolutePath());
        if (content == null || !"open".equals(content.trim())) {
            isOpen = false;
        }
        return isOpen;
    }
}
