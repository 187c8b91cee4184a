package com.bralefen.main.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The player refreshes on a timer that pauses with the page and stops for good. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTimerTest {

    private int refreshes;

    private static void wait(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void refreshesRunEachIntervalAndPauseWithThePage() {
        RefreshTimer timer = new RefreshTimer();
        timer.startWithDelay(() -> refreshes++, 2000, 500);
        wait(500);
        assertEquals(1, refreshes);
        wait(2000);
        assertEquals(2, refreshes);

        timer.pause();
        wait(5000);
        assertEquals(2, refreshes);
        timer.resume();
        wait(1999);
        assertEquals(2, refreshes);
        wait(1);
        assertEquals(3, refreshes);

        timer.stop();
        timer.resume();
        wait(5000);
        assertEquals(3, refreshes);
        assertTrue(timer.isStopped());
    }
}
