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
}
