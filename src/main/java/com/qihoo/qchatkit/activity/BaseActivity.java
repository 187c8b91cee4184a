package com.qihoo.qchatkit.activity;

import android.app.Activity;

/**
 * The base of the chat kit's screens: plain activities. onDestroy turns true once the screen is
 * destroyed, so late answers can tell that their screen is gone.
 */
public class BaseActivity extends Activity {
    public boolean onDestroy = false;

    @Override
    protected void onDestroy() {
        onDestroy = true;
        super.onDestroy();
    }
}
