package com.bralefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Keeps whether a wired headset is plugged in, for the KTV mode of the live screen. register()
 * follows the plug broadcasts; checkState() reads the current state once.
 */
public class HeadSetReceiver extends BroadcastReceiver {
    private static HeadSetReceiver instance;
    private static volatile boolean headsetOn;

    private final Context context;
    private boolean registered;

    private HeadSetReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HeadSetReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new HeadSetReceiver(context);
        }
        return instance;
    }

    public static boolean isHeadsetOn() {
        return headsetOn;
    }

    public synchronized void register() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            registered = true;
        }
    }

    public void checkState() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        headsetOn = audioManager != null && audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            headsetOn = intent.getIntExtra("state", 0) == 1;
        }
    }
}
