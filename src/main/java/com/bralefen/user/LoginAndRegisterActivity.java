package com.bralefen.user;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.login.StartLoginAct;

/**
 * The login and register entry that screens open for a guest: the app's login landing,
 * StartLoginAct, under the name those screens use. The caller's extras (such as "dialog") travel
 * with the intent.
 */
public class LoginAndRegisterActivity extends StartLoginAct {

    public static void start(Activity activity, Intent intent) {
        intent.setClass(activity, LoginAndRegisterActivity.class);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, LoginAndRegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
