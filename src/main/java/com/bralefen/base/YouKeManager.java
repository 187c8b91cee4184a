package com.bralefen.base;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.login.StartLoginAct;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.youke.YoukeHelper;

import java.lang.ref.WeakReference;

/**
 * The guest mode: while nobody is signed in, the app runs as a guest, and a screen that needs an
 * account sends the guest to the login.
 */
public class YouKeManager {

    public static final int REQUEST_LOGIN = 1001;

    private static final YouKeManager INSTANCE = new YouKeManager();

    private WeakReference<Activity> activityRef;

    public static YouKeManager getInstance() {
        return INSTANCE;
    }

    /** The screen that the guest mode runs under, until it unregisters. */
    public void register(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void unregister(Activity activity) {
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    /** Starts the guest mode while nobody is signed in: the guest gets its id. */
    public void start() {
        if (!UserUtils.isLogin()) {
            YoukeHelper.getYoukeInfo();
        }
    }

    public void showLogin(Activity activity) {
        if (activity == null && activityRef != null) {
            activity = activityRef.get();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StartLoginAct.startLoginAuthDefault(activity);
    }

    /** A login that came back signed in ends the guest mode; otherwise the guest stays. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && UserUtils.isLogin()) {
            unregister(activity);
        }
    }
}
