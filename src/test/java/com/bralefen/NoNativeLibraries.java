package com.bralefen;

import com.bralefen.base.AppPageManager;
import com.bralefen.qchatkit.QChatProxy;
import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The host has no native libraries: Robolectric gives the app no nativeLibraryDir, so SoLoader (which
 * Fresco starts from BaseApplication.onCreate) runs in its test mode and loads nothing.
 */
public class NoNativeLibraries implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        // Each test's Application starts the group chat kit afresh, as a new process would.
        if (QChatProxy.getInstance().isInitialized()) {
            QChatProxy.getInstance().release();
        }
        // Each test starts with no pages recorded, as a new process would.
        try {
            Field pages = AppPageManager.class.getDeclaredField("instance");
            pages.setAccessible(true);
            pages.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
