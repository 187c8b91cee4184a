package com.bralefen.base;

import com.engine.logfile.LogManagerLite;

import java.io.File;

/**
 * The app's crash logs, kept in the "crash" folder beside LogManagerLite's log folder.
 */
public class CrashHandler {

    /**
     * The newest crash log, or null when there is none.
     */
    public static File getCrashLogFile() {
        String logDir = LogManagerLite.getInstance().getLogDir();
        if (logDir == null) {
            return null;
        }
        File[] files = new File(new File(logDir).getParentFile(), "crash").listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
