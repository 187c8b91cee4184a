package com.qihoo360.replugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.loader2.PMF;
import com.qihoo360.replugin.model.PluginInfo;

/**
 * Stand-in of the maker's plug-in framework (a host program for separate plug-in apks, not
 * rebuilt here). No plug-in is installed on these machines: installing, preloading and starting a
 * plug-in's screen fail, and the host's hooks hear of each start that failed.
 */
public class RePlugin {
    private static RePluginConfig sConfig;

    public static class App {
        public static void attachBaseContext(Application application, RePluginConfig config) {
            sConfig = config;
            PMF.attach(application);
        }

        /** The framework's start once the application is created; nothing to start here. */
        public static void a() {
        }
    }

    public static void addCertSignature(String signature) {
    }

    public static void enableDebugger(Context context, boolean enable) {
    }

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    public static PluginInfo getPluginInfo(String pluginName) {
        return null;
    }

    public static PluginInfo install(String path) {
        RePluginEventCallbacks callbacks = sConfig == null ? null : sConfig.getEventCallbacks();
        if (callbacks != null) {
            callbacks.onInstallPluginFailed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
        }
        return null;
    }

    public static boolean preload(String pluginName) {
        return false;
    }

    public static boolean preload(PluginInfo info) {
        return false;
    }

    public static String[] getRunningProcessesByPlugin(String pluginName) {
        return new String[0];
    }

    public static Intent createIntent(String pluginName, String activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activity));
        return intent;
    }

    public static boolean startActivity(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        RePluginEventCallbacks callbacks = sConfig == null ? null : sConfig.getEventCallbacks();
        if (callbacks != null && cn != null) {
            callbacks.onStartActivityCompleted(cn.getPackageName(), cn.getClassName(), false);
        }
        return false;
    }

    public static boolean startActivityForResult(android.app.Activity activity, Intent intent, int requestCode) {
        return startActivity(activity, intent);
    }
}
