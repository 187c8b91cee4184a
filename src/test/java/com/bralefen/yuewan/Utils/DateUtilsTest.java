package com.bralefen.yuewan.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A profile shows the sign and zodiac of a birthday, and a duration as clock text; teen mode checks its time window. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void aBirthdayGivesItsSign() {
        assertEquals("天秤座", DateUtils.getConstellation("1994-09-23"));
        assertEquals("处女座", DateUtils.getConstellation("1994-09-22"));
        assertEquals("摩羯座", DateUtils.getConstellation("1990-12-25"));
        assertEquals("摩羯座", DateUtils.getConstellation("1990-01-10"));
        assertEquals("狗", DateUtils.getYear(1994));
        assertEquals("未知", DateUtils.getYear(1899));
    }

    @Test
    public void aMalformedBirthdayGivesNoSign() {
        assertEquals("", DateUtils.getConstellation("1994-xx-23"));
        assertEquals("", DateUtils.getConstellation("1994-09"));
        assertEquals("", DateUtils.getConstellation(""));
    }

    @Test
    public void aSameDayWindowLaterTodayDoesNotHoldNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Two to three hours from now, or 00:00 to 01:00 in the evening: now is outside either.
        int start = hour < 20 ? hour + 2 : 0;
        String startTime = String.format(Locale.US, "%02d:00", start);
        String endTime = String.format(Locale.US, "%02d:00", start + 1);
        assertFalse(DateUtils.isTimeRange(startTime, endTime));
    }

    @Test
    public void durationsAreShownAsClockText() {
        assertEquals("00:00", DateUtils.formatSeconds(-3));
        assertEquals("00:59", DateUtils.formatSeconds(59));
        assertEquals("02:05", DateUtils.formatSeconds(125));
        assertEquals("01:02:05", DateUtils.formatSeconds(3725));
    }
}
