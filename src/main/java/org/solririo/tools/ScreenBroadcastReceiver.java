package org.solririo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralefen.env.AppEnvLite;

/**
 * Receives the system's screen on/off broadcasts on the app's context and tells its listener.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver
{
    public interface ScreenStateListener
    {
        void onScreenOn();

        void onScreenOff();
    }

    private final ScreenStateListener listener;

    public ScreenBroadcastReceiver(ScreenStateListener listener)
    {
        this.listener = listener;
    }

    public void register()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        AppEnvLite.getContext().registerReceiver(this, filter);
    }

    public void unregister()
    {
        AppEnvLite.getContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            listener.onScreenOn();
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            listener.onScreenOff();
        }
    }
}
