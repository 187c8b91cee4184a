package com.bralefen;

import com.bralefen.qchatkit.QChatProxy;
import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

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
    }
}
