package com.bralefen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app keeps track of its open pages, finishes duplicates and keeps a backup page. */
@RunWith(RobolectricTestRunner.class)
public class AppPageManagerTest {

    public static class RoomActivity extends Activity {
    }

    public static class HomeActivity extends Activity {
    }

    @Test
    public void aSecondCopyOfAPageIsFinishedAndTheOthersStay() {
        AppPageManager pages = AppPageManager.getInstance();
        Activity first = Robolectric.buildActivity(RoomActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(RoomActivity.class).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pages.addActivity(first);
        pages.addActivity(second);
        pages.addActivity(home);
        assertEquals(2, pages.countActivitiesByName("RoomActivity"));

        pages.finishDuplicateActivities(first);

        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals(1, pages.countActivitiesByName("RoomActivity"));
        pages.finishAllActivities();
        assertTrue(first.isFinishing() && home.isFinishing());
    }

    @Test
    public void onlyTheBackupPageItselfClearsTheBackup() {
        AppPageManager pages = AppPageManager.getInstance();
        Activity backup = Robolectric.buildActivity(RoomActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pages.setBackupActivity(backup);
        pages.clearBackupActivity(other);
        assertSame(backup, pages.getBackupActivity());
        pages.clearBackupActivity(backup);
        assertNull(pages.getBackupActivity());
    }
}
