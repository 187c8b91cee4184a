package com.bralefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for ARouter's scan of the APK's dex files, which Robolectric doesn't have: the classes of
 * the package it asks for (its generated route, interceptor and provider tables) are listed from the
 * class path's directories, so ARouter's start-up registers them as it does on a device.
 */
@Implements(value = ClassUtils.class, isInAndroidSdk = false)
public class RouteTablesOnClassPath {

    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> classNames = new HashSet<>();
        Enumeration<URL> dirs = RouteTablesOnClassPath.class.getClassLoader().getResources(packageName.replace('.', '/'));
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if ("file".equals(dir.getProtocol())) {
                for (String file : new File(dir.toURI()).list()) {
                    if (file.endsWith(".class")) {
                        classNames.add(packageName + "." + file.substring(0, file.length() - ".class".length()));
                    }
                }
            }
        }
        return classNames;
    }

    /**
     * ARouter starts once in this JVM, with the first test's Application, and starts a routed screen
     * without a context from it: the running test's Application is given to it, as a new process would.
     */
    public static void routerContext() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * The next screen the app starts, waited for up to five seconds: the router runs its interceptors
     * on its own thread before it starts the routed screen on the main one.
     */
    public static Intent nextStartedScreen() throws InterruptedException {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }
}
