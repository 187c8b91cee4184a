/*
 * Configures the RePlugin host framework and wires in a host-side event callback that reports
 * plugin installation failures. initRePlugin builds a RePluginConfig, sets the callbacks on it and
 * only then passes the finished config to attachBaseContext. It then registers a certificate
 * signature and turns the debugger off. startRePlugin is a separate call made after that.
 */
package com.bralefen.replugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.ToastUtils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;

public class RepluginManager {

    public static void initRePlugin() {
        RePluginConfig rePluginConfig = new RePluginConfig();

        rePluginConfig.b(true);

        rePluginConfig.a(true);

        rePluginConfig.setEventCallbacks(new HostEventCallbacks(AppEnvLite.getContext()));

        // The cast means AppEnvLite.getContext() must return the Application object itself; any
        // other Context type throws ClassCastException here.
        RePlugin.App.attachBaseContext((Application) AppEnvLite.getContext(), rePluginConfig);

        RePlugin.addCertSignature("2D07DB5C0DDC6F1CE2C34E183E23D25A");

        RePlugin.enableDebugger(AppEnvLite.getContext(), false);
    }

    public static void startRePlugin() {
        RePlugin.App.a();
    }

    /**
     * 全局普通事件回调
     */
    static class HostEventCallbacks extends RePluginEventCallbacks {

        private static final String TAG = "HostEventCallbacks";

        public HostEventCallbacks(Context context) {
            super(context);
        }


        @Override
        public void onInstallPluginFailed(String path, InstallResult r) {
            // 记录错误
            Log.e(TAG, "onInstallPluginFailed: Failed! path=" + path + "; r=" + r);
            // The failure is shown to the user as a toast formatted with the result and path, then
            // written to LogManagerLite. The base handler still runs afterwards.
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.base_init_failure, r, path));
            LogManagerLite.getInstance().e("onInstallPluginFailed: Failed! path=" + path + "; r=" + r);
            super.onInstallPluginFailed(path, r);
        }

        @Override
        public void onStartActivityCompleted(String plugin, String activity, boolean result) {
            super.onStartActivityCompleted(plugin, activity, result);
        }
    }
}
