package com.bralefen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import com.bralefen.env.AppEnvLite;
import com.bralefen.me.SettingActivity;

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

    /** A page turned to landscape is recreated, not finished, and recorded once; a closed page leaves the record. */
    @Test
    public void aTurnedPageStaysOpenAndIsRecordedOnce() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity portrait = controller.get();
        Configuration landscape = new Configuration(portrait.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);

        assertFalse(portrait.isFinishing()); // on a device the recreated page keeps this one's token
        assertFalse(controller.get().isFinishing());
        assertEquals(1, AppPageManager.getInstance().countActivitiesByName("SettingActivity"));
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals(0, AppPageManager.getInstance().countActivitiesByName("SettingActivity"));
    }
}
