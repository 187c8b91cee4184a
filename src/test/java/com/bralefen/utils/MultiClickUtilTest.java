package com.bralefen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A button ignores a second tap within a second of the last one (the guard reads the wall clock). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiClickUtilTest {

    @Test
    public void aTapWithinASecondIsIgnored() throws InterruptedException {
        MultiClickUtil.isNotFastClick();
        Thread.sleep(1100);
        assertTrue(MultiClickUtil.isNotFastClick());
        assertFalse(MultiClickUtil.isNotFastClick());
        Thread.sleep(1100);
        assertTrue(MultiClickUtil.isNotFastClick());
    }
}
