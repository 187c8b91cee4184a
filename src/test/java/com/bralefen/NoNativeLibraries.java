package com.bralefen;

import android.view.animation.AnimationUtils;

import com.bralefen.base.AppPageManager;
import com.bralefen.qchatkit.QChatProxy;
import com.facebook.soloader.SoLoader;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host has no native libraries: Robolectric gives the app no nativeLibraryDir, so SoLoader (which
 * Fresco starts from BaseApplication.onCreate) runs in its test mode and loads nothing. Before each test, what
 * the process keeps from an earlier test is dropped, as a new process would start without it.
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
            // The clock starts again with each test, but animations read it no earlier than this thread last saw
            // it: an earlier test's later time would hold every scroll and fling of this one unfinished. Read now,
            // it is this test's time.
            AnimationUtils.currentAnimationTimeMillis();
            // An earlier test's pages are never destroyed, so their timers (a code countdown ticks for a minute) would go on
            // into this test, each tick changing a view, whose frame moves the shared clock on and brings this test's
            // delayed messages early. Their threads are stopped, as a new process would have none.
            Schedulers.shutdown();
            Schedulers.start();
            // The event bus hands events posted off the main thread on through one main-looper message, which
            // Robolectric drops between tests: an earlier test's events still waiting would keep it waiting for good.
            Field busField = EventBus.class.getDeclaredField("defaultInstance");
            busField.setAccessible(true);
            if (busField.get(null) != null) {
                Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
                posterField.setAccessible(true);
                Object poster = posterField.get(busField.get(null));
                Field queueField = poster.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(poster);
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                synchronized (poster) {
                    while (poll.invoke(queue) != null) {
                        // An earlier test's event, for its own screens.
                    }
                    active.setBoolean(poster, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
