package com.bralefen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): Robolectric creates the Application from the manifest, this starts
 * the launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static final String APPLICATION = "com.bralefen.base.BaseApplication";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            Class.forName(APPLICATION);
        } catch (ClassNotFoundException e) {
            System.out.println("The Application " + APPLICATION + " is not in the build yet.");
        }
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + launcher + " is not in the build yet.");
            return;
        }
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("Next screen started: " + next.getComponent().getClassName());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
