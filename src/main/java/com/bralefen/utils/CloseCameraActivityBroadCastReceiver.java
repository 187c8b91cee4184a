/*
 * Lets one screen ask all other registered screens in the same process to close. sendClose
 * broadcasts a tag over LocalBroadcastManager, and every registered receiver whose own tag differs
 * from it calls its listener. register stores the tag and listener before subscribing, and
 * unregister clears both and unsubscribes.
 */
package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CloseCameraActivityBroadCastReceiver extends BroadcastReceiver {

    private static final String ACTION_CLOSE_CAMERA = "CloseCameraActivityBroadCastReceiver";

    private static final String EXTRA_CLOSE_ACTIVITY = "CLOSEACTIVITY";

    private static final String LOG_TAG = "CloseCameraActivityBroadCastReceiver";

    private String tag;
    private Listener listener;

    public interface Listener {
        void onClose();
    }

    public CloseCameraActivityBroadCastReceiver() {
    }

    public static void sendClose(Context context, String tag) {
        Intent intent = new Intent(ACTION_CLOSE_CAMERA);
        // The sender's tag travels with the intent so that a receiver holding the same tag can
        // skip itself.
        intent.putExtra(EXTRA_CLOSE_ACTIVITY, tag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        LivingLog.writeLog(LOG_TAG, "notify " + tag);
    }

    public void register(Context context, String tag, Listener listener) {
        this.tag = tag;
        this.listener = listener;
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_CLOSE_CAMERA));
    }

    public void unregister(Context context) {
        this.listener = null;
        this.tag = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LivingLog.writeLog(LOG_TAG, "onReceive intent=" + intent);
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_CLOSE_CAMERA: {
                // 通知其它的触发关闭
                if (listener != null && !TextUtils.equals(intent.getStringExtra(EXTRA_CLOSE_ACTIVITY), tag)) {
                    listener.onClose();
                }
            } break;
            default:break;
        }
    }
}
