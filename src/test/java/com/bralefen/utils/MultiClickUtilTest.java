package com.bralefen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A button ignores a second tap within a second of the last one (the guard reads the wall clock). */
@RunWith(RobolectricTestRunner.class)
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
