package com.qihoo360.replugin;

import android.content.Context;

/** Stand-in of the maker's plug-in framework: the host's hooks on plug-in events. */
public class RePluginEventCallbacks {
    public enum InstallResult {
        SUCCEED, V5_FILE_BUILD_FAIL, V5_FILE_UPDATE_FAIL, READ_PKG_INFO_FAIL, VERIFY_CERT_FAIL,
        VERIFY_VER_FAIL, COPY_APK_FAIL
    }

    protected final Context mContext;

    public RePluginEventCallbacks(Context context) {
        mContext = context;
    }

    public void onInstallPluginFailed(String path, InstallResult r) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }
}
