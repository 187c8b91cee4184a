/*
 * On API levels above O_MR1, that is Android P and later, uses reflection on two internal
 * framework classes to stop the hidden-API warning. The first block finds a String constructor of
 * PackageParser$Package and makes it accessible without calling it. The second gets the current
 * ActivityThread and sets its mHiddenApiWarningShown flag to true. Each block catches its own
 * exceptions, so a failure in one still lets the other run, and nothing reaches the caller.
 */
package com.bralefen.utils;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AndroidPUtils {
    public static void disableHiddenApiWarning() {
        // Suppress the hidden API warning on Android P and later
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                Class<?> vmRuntimeClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor<?> constructor = vmRuntimeClass.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                // currentActivityThread is static, so it is invoked with a null receiver.
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Marks the warning as already shown on this ActivityThread instance.
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
