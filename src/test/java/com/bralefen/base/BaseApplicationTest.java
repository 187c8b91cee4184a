package com.bralefen.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startsFromTheManifestAndTracksTheForeground() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertSame(app, BaseApplication.getContext());
        assertSame(app, AppEnvLite.getAppContext());
        assertTrue(app.isBackground());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(app.isBackground());
        controller.pause().stop();
        assertTrue(app.isBackground());
    }
}
