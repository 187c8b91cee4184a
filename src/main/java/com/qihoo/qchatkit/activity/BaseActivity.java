package com.qihoo.qchatkit.activity;

import android.app.Activity;

/** The base of the chat kit's screens: plain activities without an action bar of their own. */
public class BaseActivity extends Activity {
}
