package com.bralefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.bralefen.env.AppEnvLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings are saved and read back through the app's preference manager. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerLiteTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFirstLaunchOfAVersionIsSeenOnce() {
        assertTrue(PreferenceManagerLite.isFirstLaunchVersionChanged(305));
        PreferenceManagerLite.setFirstLaunchVersion(305);
        assertFalse(PreferenceManagerLite.isFirstLaunchVersionChanged(305));
        assertTrue(PreferenceManagerLite.isFirstLaunchVersionChanged(306));
    }

    @Test
    public void anIntStoredTypedByAnOlderVersionIsStillRead() {
        PreferenceManagerLite.getPreferences(AppEnvLite.getAppContext()).edit().putInt("old_count", 7).commit();
        assertEquals(7, PreferenceManagerLite.getIntValue("old_count", 0));
        PreferenceManagerLite.setStringValue("bad_count", "seven");
        assertEquals(0, PreferenceManagerLite.getIntValue("bad_count", 0));
        assertEquals(4, PreferenceManagerLite.getIntValue("unset", 4));
    }
}
