/*
 * Static front end to the native "qchat" library, which is loaded when the class initialises. On
 * its first call only, doInit picks a writable directory, registers a MarsAppCallback with
 * AppLogic, and stores the callback that C2Java forwards native events to. It then initialises
 * PlatformComm on the main looper and calls native init. Later doInit calls do nothing, even if
 * they pass a different callback. doLogin fills the account info that the Mars callback reports,
 * then calls the native login.
 */
package com.qihoo.qchat.net.longlink;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.app.AppLogic;
import com.tencent.mars.comm.PlatformComm;

import java.io.File;

public class LongLinkManager {
    public final static String TAG = "qchat.long";

    // global callback
    private static LonglinkCallback callback;
    private static MarsAppCallback marsAppCallback;

    static {
        loadDefaultQchatLibrary();
    }

    /**
     * A load failure is only logged. The class still loads, and later native calls then throw
     * UnsatisfiedLinkError.
     */
    private static void loadDefaultQchatLibrary() {
        try {
            System.loadLibrary("qchat");
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    protected static LonglinkCallback getCallback() {
        return callback;
    }

    public static void doInit(Context context, String logDir, LonglinkCallback lonlinkCallback) {
        // A non-null marsAppCallback serves as the "already initialised" flag.
        if (marsAppCallback == null) {
            marsAppCallback = new MarsAppCallback();
            marsAppCallback.marsConfigPath = ensureQchatConfigPath(context, logDir);
            AppLogic.setCallBack(marsAppCallback);
            Log.i(TAG,"logpath " +marsAppCallback.marsConfigPath);

            callback = lonlinkCallback;
            PlatformComm.init(context.getApplicationContext(), new Handler(Looper.getMainLooper()));
            init();
        }
    }

    private static native void init();

    /**
     * login long link server
     *
     * @param userInfo user info
     */
    private static native void login(UserInfo userInfo);

    /**
     * logout long link server
     */
    private static native void logout();

    /**
     * Mars set account info
     *
     * @param userInfo user info
     */
    public static void doLogin(UserInfo userInfo) {
        // If doInit has not run, the account is left unset but native login is still called. The
        // uin is always the fixed value 0x1, and only userName changes per user.
        if (marsAppCallback != null) {
            marsAppCallback.marsAccount.uin = 0x1;
            marsAppCallback.marsAccount.userName = userInfo.user_id;
        }
        login(userInfo);
    }

    public static void doLogout() {
        logout();
    }

    public static native void getMsg(byte[] requestMsg);

    public static native void onForeground(boolean isForeground);

    public static native void onActive(boolean isActive);

    public static native void log(String tag, String msg);

    public static native void enableConsoleLog(boolean enable);

    public static native void config(String[] keys, String[] values, int[] numbers);

    public static native String getLogFilename();

    /**
     * Tries the app's internal files directory first, then external storage. The fallback path is
     * returned even if creating it also fails.
     */
    private static String ensureQchatConfigPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/qchat/";
        if (!ensureDir(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qchat/";
            ensureDir(path);
        }
        return path;
    }

    /**
     * A null or empty logDir, or one where "<logDir>/qchat/" cannot be created, falls back to the
     * one-argument overload. For example, "/sdcard/log" gives "/sdcard/log/qchat/".
     */
    private static String ensureQchatConfigPath(Context context, String logDir) {
        if(TextUtils.isEmpty(logDir)){
            return ensureQchatConfigPath(context);
        }

        String path = logDir + "/qchat/";
        if (!ensureDir(path)) {
            return ensureQchatConfigPath(context);
        }
        return path;
    }

    /**
     * Returns true if the path already exists, even as a plain file, or if mkdirs created it.
     */
    private static boolean ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            return dir.exists();
        }
        return true;
    }
}
