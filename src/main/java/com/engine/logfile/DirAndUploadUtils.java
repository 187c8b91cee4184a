package com.engine.logfile;

/**
 * Prepares the log folders and uploads the log folder for a user.
 */
public class DirAndUploadUtils {

    private static final DirAndUploadUtils instance = new DirAndUploadUtils();

    public static DirAndUploadUtils getInstance() {
        return instance;
    }

    public static void prepare() {
        LogManagerLite.getInstance().prepareLogDirectory();
    }

    public void upload(String uid) {
        LogManager.getInstance().uploadLogFolder(uid);
    }

    /** One log line: the event key, its message, the error number and any extra text. */
    public String buildLog(String key, String message, int errno, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append(key).append(" ").append(message).append(" errno=").append(errno);
        if (extra != null) {
            builder.append(" ").append(extra);
        }
        return builder.toString();
    }

    /** The log line of a failed request: its url, its parameters, the error number and message. */
    public String buildRequestLog(String url, String params, int errno, String errmsg) {
        return buildLog(url, params == null ? "" : params, errno, errmsg);
    }
}
