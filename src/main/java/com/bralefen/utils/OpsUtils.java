/*
 * Checks whether an app-op is allowed for the current app by calling AppOpsManager.checkOpNoThrow
 * through reflection, with the app's uid and package name.
 */
package com.bralefen.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OpsUtils {
    public static final int OP_POST_NOTIFICATION = 11;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isOpAllowed(Context ctx, int opCode) {
        AppOpsManager aom = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        int uid = ctx.getApplicationInfo().uid;
        String callPkg = ctx.getApplicationContext().getPackageName();
        try {
            Class<?> c = AppOpsManager.class;
            Method m = c.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (int) m.invoke(aom, opCode, uid, callPkg);
            // Only MODE_ALLOWED returns true. MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT return
            // false, as does any reflection failure caught below.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

}
