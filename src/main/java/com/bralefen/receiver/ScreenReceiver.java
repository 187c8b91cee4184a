package com.bralefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps whether the screen is on, from the screen-on and screen-off broadcasts. */
public class ScreenReceiver extends BroadcastReceiver {

    private static volatile boolean screenOn = true;

    public static boolean isScreenOn() {
        return screenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOn = true;
        }
    }
}
