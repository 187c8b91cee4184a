package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TimeUtils reads its own module's texts: a feed's date pattern and the units of a duration. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void datesAndDurationsUseTheUtilsTexts() {
        assertEquals("2020年03月05日", TimeUtils.formatDateWithPattern("2020-03-05 10:20:30"));
        assertEquals("01小时02分05秒", TimeUtils.formatDurationDetailed(3725));
    }
}
