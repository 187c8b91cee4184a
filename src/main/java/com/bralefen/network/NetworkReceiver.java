/*
 * Broadcast receiver that logs each broadcast it gets and hands it to dispatchAction as a
 * connectivity change, whatever the intent's action; exceptions from dispatching are logged and
 * not rethrown.
 */
package com.bralefen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralefen.utils.LivingLog;

public class NetworkReceiver extends BroadcastReceiver {
    public final static String ACTION_LAUNCH = "launch";// 启动
    public final static String ACTION_CONNECTIVITY_CHANGE = "connectivity_change";// 链接状态改变

    /**
     * 120000 ms, that is two minutes.
     */
    public final static int TIMEOUT_MS = 120000;

    private static final String TAG = "NetworkReceiver";

    private static long lastReceiveTime = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LivingLog.e(TAG, "NetworkReceiver onReceive");
        try {
            dispatchAction(context, NetworkReceiver.ACTION_CONNECTIVITY_CHANGE);
        } catch (Exception e) {
            LivingLog.e(TAG, "onReceive exception: " + e.getMessage());
        }
    }

    public static void dispatchAction(Context context, String action) {
    }

}
