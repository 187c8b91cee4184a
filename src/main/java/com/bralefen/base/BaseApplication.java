package com.bralefen.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.qchatkit.QChatProxy;
import com.bralefen.user.UserHttpManager;
import com.engine.imageloader.FrescoImageLoader;
import com.orhanobut.hawk.Hawk;

/**
 * The app's Application: it hands its context to the rest of the code, runs the start-up that
 * nothing else runs, keeps track of whether any activity is in the foreground and records the pages
 * in AppPageManager.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** Set by the one-tap login's pre-login: the masked phone number and its operator (CM, CU, CT). */
    public static String PHONE_NUM = "";
    public static String PHONE_OPERATOR = "";

    private int startedActivities = 0;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppEnvLite.init(this);
        FrescoImageLoader.getInstance().init(this, AppEnvLite.DEBUG);
        // UserUtils keeps the login info in Hawk.
        Hawk.init(this).build();
        // BaseActivityNew injects its routed fields through ARouter.
        ARouter.init(this);
        // The group chat kit: its HTTP actions and the app's callbacks; UserHttpManager.saveUser logs it in.
        QChatProxy.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppPageManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppPageManager.getInstance().setTopActivity(activity);
                AppPageManager.getInstance().setBackupActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A page recreated for a new configuration (the phone turned) keeps its token:
                // finishing the old instance would close the new one, so it only leaves the record.
                if (activity.isChangingConfigurations()) {
                    AppPageManager.getInstance().forgetActivity(activity);
                } else {
                    AppPageManager.getInstance().removeActivity(activity);
                }
                AppPageManager.getInstance().clearBackupActivity(activity);
            }
        });
    }

    /** True while no activity of the app is started. */
    public boolean isBackground() {
        return startedActivities <= 0;
    }

    /** Fetches the signed-in user's own info again; a reply is saved as the current user. */
    public void updateUserData() {
        UserHttpManager.getInstance().getSelfInfo(null);
    }
}
