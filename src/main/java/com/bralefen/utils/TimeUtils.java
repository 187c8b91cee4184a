/*
 * Static helpers that turn epoch timestamps, elapsed durations and "yyyy-MM-dd HH:mm:ss" strings
 * into display text, plus a few parsers and day and time-zone checks. Relative-time formatters
 * measure the gap from the current clock or from getStartOfToday, pick a bucket (seconds, minutes,
 * hours, days, 30-day months, 360-day years) and pass the count to StringUtilsLite.getAppString
 * with the matching R.string id. Duration formatters split a count of seconds or milliseconds into
 * hours, minutes and seconds with the unit constants and zero-pad the parts. Each call builds its
 * own SimpleDateFormat, which uses the default locale and, unless a zone is set, the default time
 * zone. Parse failures fall back to 0, to null or to the input string, as each method notes.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils extends TimeUtilsLite {
    /**
     * Bound in milliseconds on the negative offset from today's midnight in
     * formatDayRelativeClock: offsets between minus this value and minus two days drop the year,
     * and anything older shows it.
     */
    private static final int OLD_DATE_THRESHOLD = 1471228928;

    /**
     * MILLIS_PER_DAY works out to 86,400,000; these constants feed the millisecond comparisons in
     * the relative-time and day-offset formatters.
     */
    public static final long MILLIS_PER_MINUTE = 60000L;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
    /**
     * Second-based units for durations given in seconds; SECONDS_PER_30_DAYS is 2,592,000 and is
     * the month length the relative formatters assume, with twelve such months, 360 days, counted
     * as a year.
     */
    public static final long SECONDS_PER_MINUTE = 60;
    public static final long SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    public static final long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    public static final long SECONDS_PER_30_DAYS = SECONDS_PER_DAY * 30;
    /**
     * Public and mutable; the int fields below are computed from it once, when the class
     * initializes, so assigning millisUnit later leaves them unchanged while
     * formatDurationHmsFixed still divides seconds by the new value.
     */
    public static int millisUnit = 1000;
    private static final int DAY_MILLIS_INT = 24 * 60 * 60 * 1000;
    /**
     * With the default millisUnit these come to 60,000, 3,600,000 and 86,400,000, all within int
     * range.
     */
    public static int minuteMillisInt = (millisUnit * 60);
    public static int hourMillisInt = (minuteMillisInt * 60);
    public static int dayMillisInt = (hourMillisInt * 24);

    /**
     * Formats an epoch-millisecond instant with the given pattern at zero offset, so the output
     * does not depend on the device zone.
     */
    public static String formatTimeGmt(long time, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        // "GMT00:00:00" yields a zone with zero offset, the same result as GMT itself.
        format.setTimeZone(TimeZone.getTimeZone("GMT00:00:00"));
        return format.format(time);
    }

    /**
     * Same as formatTimeGmt but in the caller's zone; the pattern is still read with the default
     * locale.
     */
    public static String formatTimeInZone(long time, String formatString, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        format.setTimeZone(zone);
        return format.format(time);
    }

    public static String formatDateString(String origin, String formatString) {
        // parseDateTimeMillis returns 0 for an unparseable origin, so bad input formats the epoch
        // instant in the default zone instead of failing.
        long time = parseDateTimeMillis(origin);
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(time);
    }

    //生成几分钟前，几小时前，几天前等{@param now}用系统的时间
    public static String formatElapsedSince(long past, long now) {
        // past is in seconds and now in milliseconds: past 1,000 and now 8,200,000 give (8,200,000
        // - 1,000,000) / 1000 = 7,200 s, which lands in the hours bucket as 2.
        long elapsedTime = (now - past * 1000) / 1000;
        if (elapsedTime < SECONDS_PER_MINUTE)
            return StringUtilsLite.getAppString(R.string.aa);
        if (elapsedTime < SECONDS_PER_HOUR)
            return StringUtilsLite.getAppString(R.string.ac, String.valueOf(elapsedTime / SECONDS_PER_MINUTE));
        // Dividing twice by SECONDS_PER_MINUTE turns seconds into whole hours; the later buckets
        // divide further by 24, 30 and 12.
        if (elapsedTime < SECONDS_PER_DAY)
            return StringUtilsLite.getAppString(R.string.W, String.valueOf(elapsedTime / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE));
        if (elapsedTime < SECONDS_PER_30_DAYS)
            return StringUtilsLite.getAppString(R.string.T, String.valueOf(elapsedTime / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE / 24));
        // Twelve 30-day months, 31,104,000 s, is the cutoff before the year count is used.
        if (elapsedTime < SECONDS_PER_30_DAYS * 12)
            return StringUtilsLite.getAppString(R.string.ah, String.valueOf(elapsedTime / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE / 24 / 30));
        return StringUtilsLite.getAppString(R.string.ax, String.valueOf(elapsedTime / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE / 24 / 30 / 12));
    }

    /**
     * Multiplies by 10 until the value has as many decimal digits as the current millisecond
     * clock, so a 10-digit seconds value such as 1,234,567,890 becomes 1,234,567,890,000 while the
     * clock has 13 digits. Zero is returned unchanged because the guard keeps it out of the loop.
     */
    public static long padToCurrentDigits(long timestamp) {
        int len = Long.toString(System.currentTimeMillis()).length();
        while (timestamp != 0 && Long.toString(timestamp).length() < len) {
            timestamp *= 10;
        }
        return timestamp;
    }

    /**
     * Relative text for a "yyyy-MM-dd HH:mm:ss" string, with times a day or more old shown as
     * "yyyy-MM-dd HH:mm"; any failure, including an unparseable string, returns the input
     * unchanged.
     */
    public static String formatRelativeDateTime(String time) {
        String str;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            // parse with a ParsePosition returns null instead of throwing, so a bad string
            // surfaces as a NullPointerException on the next line and reaches the catch.
            Date strtodate = dateFormat.parse(time, pos);
            long ms = new Date().getTime() - strtodate.getTime();
            // Future times are clamped to zero so they fall into the first bucket rather than
            // producing negative counts.
            if (ms < 0) {
                ms = 0;
            }
            if (ms / 1000 < 10 && (ms / 1000) >= 0) {
                str = StringUtilsLite.getAppString(R.string.aa);
            } else if (ms / 1000 < 60 && (ms / 1000) > 0) {
                int seconds = (int) (ms % (1000 * 60) / 1000);
                str = StringUtilsLite.getAppString(R.string.ao, seconds + "");
            } else if (ms / (1000 * 60) < 60 && (ms / (1000 * 60) > 0)) {
                // Reached for 1 to 59 whole minutes, e.g. 150,000 ms gives 150,000 % 3,600,000 /
                // 60,000 = 2.
                int minutes = (int) (ms % (1000 * 60 * 60) / (1000 * 60));
                str = StringUtilsLite.getAppString(R.string.ac, minutes + "");
            } else if (ms / (1000 * 60 * 60) < 24 && (ms / (1000 * 60 * 60) >= 0)) {
                // Earlier branches take everything under an hour, so this sees 1 to 23 whole
                // hours.
                int hours = (int) (ms / (1000 * 60 * 60));
                str = StringUtilsLite.getAppString(R.string.W, hours + "");
            } else {
                // Parsing the same string with the shorter pattern stops after the minutes, so the
                // seconds are dropped before reformatting.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                pos = new ParsePosition(0);
                strtodate = dateFormat.parse(time, pos);
                str = dateFormat.format(strtodate);
            }
        } catch (Exception e) {
            return time;
        }
        return str;
    }


    /**
     * 依据输入的时间生成几分钟前/几小时前/几天前的字符串表述
     *
     * @param time 格式为yyyy-MM-dd HH:mm:ss的时间
     */
    public static String formatRelativeTimeCoarse(String time) {
        // Same buckets as formatRelativeDateTime, but without clamping and with a day count
        // instead of a date for older times. A future time under an hour ahead lands in the hours
        // branch with 0, because the negative millisecond difference divides toward zero.
        String str;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = dateFormat.parse(time, pos);
            long ms = new Date().getTime() - strtodate.getTime();
            if (ms / 1000 < 10 && (ms / 1000) >= 0) {
                str = StringUtilsLite.getAppString(R.string.aa);
            } else if (ms / 1000 < 60 && (ms / 1000) > 0) {
                int seconds = (int) (ms % (1000 * 60) / 1000);
                str = StringUtilsLite.getAppString(R.string.ao, seconds + "");
            } else if (ms / (1000 * 60) < 60 && (ms / (1000 * 60) > 0)) {
                int minutes = (int) (ms % (1000 * 60 * 60) / (1000 * 60));
                str = StringUtilsLite.getAppString(R.string.ac, minutes + "");
            } else if (ms / (1000 * 60 * 60) < 24 && (ms / (1000 * 60 * 60) >= 0)) {
                int hours = (int) (ms / (1000 * 60 * 60));
                str = StringUtilsLite.getAppString(R.string.W, hours + "");
            } else {
                // Whole days from whole hours, e.g. 180,000,000 ms is 50 hours and gives 2.
                int days = (int) (ms / (1000 * 60 * 60) / 24);
                str = StringUtilsLite.getAppString(R.string.T, days + "");
            }
        } catch (Exception e) {
            return time;
        }
        return str;
    }

    /**
     * Midnight at the start of the current day in the default time zone, in epoch milliseconds;
     * the day-offset formatters measure from this point.
     */
    public static long getStartOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 相对时间
     *
     * @param time 秒或毫秒时间戳
     */
    public static String formatDayRelativeClock(long time) {
        // Values below 9,999,999,999 are taken as seconds and scaled to milliseconds, so a
        // 10-digit timestamp is treated as seconds and a 13-digit one is used as is.
        if (time < 9999999999L) {
            time *= 1000L;
        }
        String formatedTime;
        long startOfToday = getStartOfToday();
        // A negative offset means the instant lies before today's midnight; anything at or after
        // midnight, including later days, shows only the clock time.
        long offsetFromMidnight = time - startOfToday;
        if (offsetFromMidnight >= 0) {
            formatedTime = new SimpleDateFormat("HH:mm").format(new Date(time));
        } else if (-MILLIS_PER_DAY <= offsetFromMidnight && offsetFromMidnight < 0) {
            // From 24 hours before today's midnight up to midnight, the clock time is passed into
            // resource az.
            formatedTime = StringUtilsLite.getAppString(R.string.az, new SimpleDateFormat("HH:mm").format(new Date(time))); //昨天
        } else if (-172800000L <= offsetFromMidnight && offsetFromMidnight < -MILLIS_PER_DAY) {
            // Two days is 172,800,000 ms, so this covers the 24 hours before the az window.
            formatedTime = StringUtilsLite.getAppString(R.string.aq, new SimpleDateFormat("HH:mm").format(new Date(time)));//前天
        } else if (-OLD_DATE_THRESHOLD <= offsetFromMidnight && offsetFromMidnight < -172800000) {
            // Older than two days but within OLD_DATE_THRESHOLD ms of midnight: month, day and
            // time without the year.
            formatedTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        } else {
            formatedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        }
        return formatedTime;
    }

    /**
     * 本地相对时间
     *
     * @param time 秒或毫秒时间戳
     */
    public static String formatTimeAgo(long time) {
        // Same seconds-or-milliseconds rule as formatDayRelativeClock.
        if (time < 9999999999L) {
            time *= 1000;
        }
        // Whole seconds elapsed; a future time makes this negative and so lands in the first
        // bucket.
        long elapsed = (System.currentTimeMillis() - time) / 1000;
        if (elapsed < SECONDS_PER_MINUTE) {
            return StringUtilsLite.getAppString(R.string.aa);
        }
        if (elapsed < SECONDS_PER_HOUR) {
            return StringUtilsLite.getAppString(R.string.ac, String.valueOf(elapsed / SECONDS_PER_MINUTE));
        }
        if (elapsed < SECONDS_PER_DAY) {
            return StringUtilsLite.getAppString(R.string.W, String.valueOf(elapsed / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE));
        }
        if (elapsed < SECONDS_PER_30_DAYS) {
            return StringUtilsLite.getAppString(R.string.T, String.valueOf(elapsed / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE / 24));
        }

        // At 30 days or more only the date is shown, in the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time)); //：2016-10-24
    }


    /**
     * 格式化时间
     * 今天：10:30
     * 昨天
     * 星期一
     * 2015/04/11
     */
    public static String formatTimeOrWeekday(long time) {
        // A 10-digit seconds value is scaled to milliseconds as in formatDayRelativeClock.
        if (time < 9999999999L) {
            time = time * 1000;
        }

        // Today shows HH:mm, the previous 24 hours use resource ay, offsets from seven days up to
        // one day before today's midnight use the weekday name, and older instants the full date.
        long offsetFromMidnight = time - getStartOfToday();
        String formatedTime;
        if (offsetFromMidnight >= 0) {
            formatedTime = new SimpleDateFormat("HH:mm").format(new Date(time));
        } else if (-MILLIS_PER_DAY <= offsetFromMidnight && offsetFromMidnight < 0) {
            formatedTime = StringUtilsLite.getAppString(R.string.ay);
        } else if (-604800000 <= offsetFromMidnight && offsetFromMidnight < -MILLIS_PER_DAY) {
            // Seven days is 604,800,000 ms, the lower edge of the weekday window.
            formatedTime = getWeekdayName(time);
        } else {
            formatedTime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
        }

        return formatedTime;
    }
    /**
     * Maps the Calendar day of week of an epoch-millisecond instant, in the default zone, to one
     * of seven string resources.
     */
    public static String getWeekdayName(long time) {
        String where = null;
        // Stays 0 if the Calendar lookup throws; 0 matches no Calendar day constant, so the method
        // then returns null.
        int w = 0;
        try {
            Calendar cal = Calendar.getInstance();
            Date date = new Date(time);
            cal.setTime(date);
            w = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Calendar numbers the days from SUNDAY as 1 to SATURDAY as 7, and each gets its own
        // resource.
        if (w == Calendar.SUNDAY) {
            where = StringUtilsLite.getAppString(R.string.ap);
        } else if (w == Calendar.MONDAY) {
            where = StringUtilsLite.getAppString(R.string.ae);
        } else if (w == Calendar.TUESDAY) {
            where = StringUtilsLite.getAppString(R.string.at);
        } else if (w == Calendar.WEDNESDAY) {
            where = StringUtilsLite.getAppString(R.string.av);
        } else if (w == Calendar.THURSDAY) {
            where = StringUtilsLite.getAppString(R.string.ar);
        } else if (w == Calendar.FRIDAY) {
            where = StringUtilsLite.getAppString(R.string.U);
        } else if (w == Calendar.SATURDAY) {
            where = StringUtilsLite.getAppString(R.string.am);
        }

        return where;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default zone to epoch milliseconds; any
     * throwable from parsing is logged and leaves the result at 0.
     */
    public static long parseDateTimeMillis(String time) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        long timestamp = 0l;
        try {
            timestamp = sdf.parse(time).getTime();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return timestamp;
    }


    /**
     * Like formatTimeAgo but for a "yyyy-MM-dd HH:mm:ss" string; 30 days or more gives
     * "yyyy-MM-dd", and an unparseable string comes back unchanged through the catch.
     */
    public static String formatTimeAgoOrDate(String time) {
        String str = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = dateFormat.parse(time, pos);
            // Elapsed whole seconds; a future time is negative and so falls into the first bucket.
            long elapsed = (new Date().getTime() - strtodate.getTime()) / 1000;

            if (elapsed < SECONDS_PER_MINUTE) {
                return StringUtilsLite.getAppString(R.string.aa);
            }
            if (elapsed < SECONDS_PER_HOUR) {
                return StringUtilsLite.getAppString(R.string.ac, String.valueOf(elapsed / SECONDS_PER_MINUTE));
            }
            if (elapsed < SECONDS_PER_DAY) {
                return StringUtilsLite.getAppString(R.string.W, String.valueOf(elapsed / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE));
            }
            if (elapsed < SECONDS_PER_30_DAYS) {
                return StringUtilsLite.getAppString(R.string.T, String.valueOf(elapsed / SECONDS_PER_MINUTE / SECONDS_PER_MINUTE / 24));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing with the date-only pattern stops after the day, so the time part of the
            // input is ignored.
            Date date = format.parse(time, new ParsePosition(0));
            str = format.format(date); //：2016-10-24
        } catch (Exception e) {
            return time;
        }
        return str;
    }

    /**
     * 依据输入的时间字符串转换为：几分钟前/几小时前/几天前的字符串表述，30天以上显示日期
     */
    public static String formatRelativeTimeMonths(String time) {
        // Adds a day bucket from 24 up to 720 hours before falling back to "yyyy-MM-dd HH:mm"; any
        // failure returns the input as is.
        String str;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = dateFormat.parse(time, pos);
            long ms = new Date().getTime() - strtodate.getTime();
            if (ms / 1000 < 10 && (ms / 1000) >= 0) {
                str = StringUtilsLite.getAppString(R.string.aa);
            } else if (ms / 1000 < 60 && (ms / 1000) > 0) {
                int seconds = (int) (ms % (1000 * 60) / 1000);
                str = StringUtilsLite.getAppString(R.string.ao, seconds + "");
            } else if (ms / (1000 * 60) < 60 && (ms / (1000 * 60) > 0)) {
                int minutes = (int) (ms % (1000 * 60 * 60) / (1000 * 60));
                str = StringUtilsLite.getAppString(R.string.ac, minutes + "");
            } else if (ms / (1000 * 60 * 60) < 24 && (ms / (1000 * 60 * 60) >= 0)) {
                int hours = (int) (ms / (1000 * 60 * 60));
                str = StringUtilsLite.getAppString(R.string.W, hours + "");
            } else if (ms / (1000 * 60 * 60) >= 24 && (ms / (1000 * 60 * 60) < 24 * 30)) {
                int days = (int) (ms / (1000 * 60 * 60) / 24);
                str = StringUtilsLite.getAppString(R.string.T, days);
            } else {
                // Also reached for future times more than an hour ahead, whose negative hour count
                // fails both earlier tests; the shorter pattern drops the seconds.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = format.parse(time, new ParsePosition(0));
                str = format.format(date);
            }
        } catch (Exception e) {
            return time;
        }
        return str;
    }

    /**
     * Seconds to "MM:SS", or "HH:MM:SS" once there is at least one hour; hours are not wrapped at
     * 24. 3,725 s gives "01:02:05" and 125 s gives "02:05".
     */
    public static String formatDurationClock(long duration) {
        int seconds = (int) (duration % SECONDS_PER_MINUTE);
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int hours = (int) (duration / SECONDS_PER_HOUR);
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            if (hours < 10) {
                sb.append("0");
            }
            sb.append(hours).append(":");
        }
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Alias for formatDurationClock with the same seconds input.
     */
    public static String formatDuration(long seconds) {
        return formatDurationClock(seconds);
    }

    //返回（分:秒）
    public static String formatSecondsClock(int duration) {
        // Minutes wrap at 60, hours are dropped and minutes are not padded: 125 s gives "2:05",
        // and so does 3,725 s.
        int seconds = (int) (duration % SECONDS_PER_MINUTE);
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        StringBuffer sb = new StringBuffer();
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    //返回分秒
    public static String formatMinutesSeconds(long duration) {
        // Like formatSecondsClock but zero-pads the minutes: 125 s gives "02:05"; hours are still
        // dropped.
        long seconds = (duration % SECONDS_PER_MINUTE);
        long minutes = (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        StringBuffer sb = new StringBuffer();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Formats the seconds elapsed since a "yyyy-MM-dd HH:mm:ss" string with formatDurationChinese;
     * an unparseable string hits a NullPointerException and is returned unchanged.
     */
    public static String formatTimestampAgo(String origin) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date strtodate = dateFormat.parse(origin, pos);
            long now = System.currentTimeMillis();
            long duration = (now - strtodate.getTime()) / 1000;   //当前时间减去给定时间
            return formatDurationChinese(duration);
        } catch (Exception e) {
            return origin;
        }
    }

    //时长，返回时分或分秒
    public static String formatDurationChinese(long duration) {
        // With one hour or more, hours and minutes are joined with resources V and ab and the
        // seconds dropped; otherwise minutes appear only when nonzero and seconds whenever
        // non-negative, so 125 s gives "2", ab, "5", an.
        int hsseconds = (int) (duration % SECONDS_PER_MINUTE);
        int mmseconds = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int hours = (int) (duration / SECONDS_PER_HOUR);
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours).append(StringUtilsLite.getAppString(R.string.V)).append(mmseconds).append(StringUtilsLite.getAppString(R.string.ab));
            return sb.toString();
        }
        if (mmseconds > 0) {
            sb.append(mmseconds).append(StringUtilsLite.getAppString(R.string.ab));
        }
        if (hsseconds >= 0) {
            sb.append(hsseconds).append(StringUtilsLite.getAppString(R.string.an));
        }
        return sb.toString();
    }

    //返回（时：分：秒）
    public static String formatDurationHhMmSs(long duration) {
        // Always three zero-padded fields with unwrapped hours: 3,725 s gives "01:02:05" and
        // 90,000 s gives "25:00:00".
        int seconds = (int) (duration % SECONDS_PER_MINUTE);
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int hours = (int) (duration / SECONDS_PER_HOUR);
        StringBuffer sb = new StringBuffer();
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");

        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    //返回（时：分）
    public static String formatDurationHhMm(long duration) {
        // Seconds are dropped, not rounded: 3,725 s gives "01:02" and 3,599 s gives "00:59".
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int hours = (int) (duration / SECONDS_PER_HOUR);
        StringBuffer sb = new StringBuffer();
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);

        return sb.toString();
    }

    /**
     * Returns the parsed time minus nowSeconds, both in seconds, so it counts the seconds
     * remaining until that time and gives 0 once it has passed. Nothing is caught here, so an
     * unparseable string throws from the getTime call.
     */
    public static long secondsSinceTimestamp(String timeStamp, long nowSeconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date strTodate = dateFormat.parse(timeStamp, pos);
        long liveSeconds = strTodate.getTime() / 1000;

        long diff = liveSeconds - nowSeconds;

        return diff >= 0 ? diff : 0;
    }

    /**
     * Negative input gives "". At 1 day or more the hours are the total hours. Example: 200,000 s
     * gives 55 h, 33 min and 20 s as "55", "33", "20".
     */
    public static String formatDurationDetailed(long duration) {
        if (duration < 0) {
            return "";
        }
        // totalHours is split into days and hours only to choose the branch; the day branch
        // recombines them as days * 24 + hours, which equals totalHours.
        long totalHours = duration / SECONDS_PER_HOUR;
        int days = (int) (totalHours / 24);
        int hours = (int) (totalHours % 24);
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int seconds = (int) (duration % SECONDS_PER_MINUTE);

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days * 24 + hours)
                    .append(StringUtilsLite.getAppString(R.string.V))
                    .append(leadingZeroIfBelowTen(minutes)).append(minutes).append(StringUtilsLite.getAppString(R.string.au))
                    .append(leadingZeroIfBelowTen(seconds)).append(seconds).append(StringUtilsLite.getAppString(R.string.an));
        } else if (hours > 0) {
            // Under a day, hours, minutes and seconds are each padded to two digits, e.g. 3,725 s
            // gives "01", V, "02", au, "05", an.
            sb.append(leadingZeroIfBelowTen(hours)).append(hours).append(StringUtilsLite.getAppString(R.string.V))
                    .append(leadingZeroIfBelowTen(minutes)).append(minutes).append(StringUtilsLite.getAppString(R.string.au))
                    .append(leadingZeroIfBelowTen(seconds)).append(seconds).append(StringUtilsLite.getAppString(R.string.an));
        } else if (minutes > 0) {
            // Under an hour the hour field is left out; under a minute only the padded seconds
            // remain, so 0 s gives "00" followed by an.
            sb.append(leadingZeroIfBelowTen(minutes)).append(minutes).append(StringUtilsLite.getAppString(R.string.au))
                    .append(leadingZeroIfBelowTen(seconds)).append(seconds).append(StringUtilsLite.getAppString(R.string.an));
        } else if (seconds >= 0) {
            sb.append(leadingZeroIfBelowTen(seconds))
                    .append(seconds)
                    .append(StringUtilsLite.getAppString(R.string.an));
        }

        return sb.toString();
    }

    /**
     * Returns the pad prefix for a two-digit field; any value up to 9, negatives included, gets
     * "0".
     */
    @NonNull
    private static String leadingZeroIfBelowTen(int value) {
        if (value <= 9) {
            return "0";
        } else {
            return "";
        }
    }

    /**
     * Non-positive input gives "". Hours are total hours, not wrapped at 24, followed by minutes;
     * straight selects "H:MM", otherwise the V and ab resources with unpadded minutes. 5,430 s
     * gives "1:30".
     */
    public static String formatHoursMinutes(long seconds, boolean straight) {
        try {
            if (seconds <= 0)
                return "";
            int days = (int) (seconds / 3600 / 24);
            StringBuffer sb = new StringBuffer();
            // days * 24 plus the hours within the day equals seconds / 3600, so 100,000 s gives
            // 27.
            sb.append((int) ((seconds / 3600) % 24 + days * 24))
                    .append(straight ? ":" : StringUtilsLite.getAppString(R.string.V));
            int minutes = (int) ((seconds / 60) % 60);
            if (straight && minutes < 10) sb.append("0");
            sb.append(minutes);
            if (!straight) sb.append(StringUtilsLite.getAppString(R.string.ab));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 2天及以上只显示天；1-2天显示天和小时；1天以内显示小时和分钟
     */
    public static String formatDurationDaysHours(long seconds) {
        // Traced cases: 200,000 s gives "2" and S; 100,000 s gives "1", S, "3", V; one day plus a
        // few minutes gives resource aj; 5,400 s gives "1", V, "30", ad; 90 s gives "1", ad; 30 s
        // gives al.
        try {
            if (seconds <= 0)
                return StringUtilsLite.getAppString(R.string.al);
            int days = (int) (seconds / 3600 / 24);
            StringBuilder sb = new StringBuilder();
            sb.append(days)
                    .append(StringUtilsLite.getAppString(R.string.S));//计算显示的天
            if (days >= 2) {
                return sb.toString();//超过2天不显示小时以及分钟
            }
            int hours = (int) ((seconds / 3600) % 24);
            sb.append(hours).append(StringUtilsLite.getAppString(R.string.V));//显示小时
            // The day and hour text built in sb is returned only when days is 1 with nonzero
            // hours; every other path returns a new string.
            if (days == 1 && hours > 0) {
                return sb.toString();//1天以上不显示分
            } else if (days == 1 && hours == 0) {
                return StringUtilsLite.getAppString(R.string.aj);//1天以上不显示分
            }
            int minutes = (int) ((seconds / 60) % 60);//显示分钟
            if (days == 0 && hours > 0 && minutes > 0) {
                return hours + StringUtilsLite.getAppString(R.string.V) + minutes + StringUtilsLite.getAppString(R.string.ad);
            } else if (days == 0 && hours > 0 && minutes == 0) {
                return hours + StringUtilsLite.getAppString(R.string.V);
            } else if (minutes >= 1) {
                return minutes + StringUtilsLite.getAppString(R.string.ad);
            } else {//不满1分钟显示0分钟
                return StringUtilsLite.getAppString(R.string.al);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins hours, two-digit minutes and two-digit seconds with unit after the hours and the
     * minutes; hours are left out below 3,600 s. With unit ":", 3,725 s gives "1:02:05" and 59 s
     * gives "00:59"; non-positive input gives "0".
     */
    public static String formatDurationWithUnit(long duration, String unit) {
        try {
            if (duration <= 0)
                return "0";
            StringBuffer sb = new StringBuffer();
            int hours = (int) ((duration / 3600));
            if (hours > 0) {
                sb.append(hours).append(unit);
            }
            int minutes = (int) ((duration / 60) % 60);
            if (minutes < 10) sb.append("0" + minutes);
            else sb.append(minutes);
            sb.append(unit);
            int second = (int) (duration % 60);
            if (second > 0 || minutes > 0 || hours > 0) {
                if (second < 10) sb.append("0" + second);
                else sb.append(second);
            }
            return sb.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    //返回（时：分：秒）
    public static String formatElapsedClock(long duration) {
        // Same output as formatDurationHhMmSs: three zero-padded fields from a seconds count,
        // hours not wrapped.
        int seconds = (int) (duration % SECONDS_PER_MINUTE);
        int minutes = (int) (duration / SECONDS_PER_MINUTE % SECONDS_PER_MINUTE);
        int hours = (int) (duration / SECONDS_PER_HOUR);
        StringBuffer sb = new StringBuffer();
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");

        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Parses in zero-offset GMT with the caller's pattern; a failed parse is logged and returns 0.
     */
    public static long parseDateGmt(String time, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00:00"));
        long timestamps = 0;
        try {
            timestamps = sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamps;
    }

    /**
     * Same as parseDateGmt but fixed to UTC+8, whatever the device zone.
     */
    public static long parseDateGmt8(String time, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long timestamps = 0;
        try {
            timestamps = sdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamps;
    }

    /**
     * Renders epoch milliseconds in the default zone as "yyyy-MM-dd HH:mm:ss" through
     * formatMillisWithPattern.
     */
    public static String formatDateTimeFull(long timestamp) {
        String formatString = "yyyy-MM-dd HH:mm:ss";
        return formatMillisWithPattern(timestamp, formatString);
    }

    /**
     * Shared formatter behind several helpers here; uses the default zone and locale.
     */
    public static String formatMillisWithPattern(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(millis));
    }

    public static String formatClockHm(long timestamp) {
        String formatString = "HH:mm";
        return formatMillisWithPattern(timestamp, formatString);
    }

    public static long maxTimestamp(long lastReplyTimestamp, long lastLoadTimestamp) {
        return Math.max(lastReplyTimestamp, lastLoadTimestamp);
    }

    /**
     * True only for strictly more than 180,000 ms between the two millisecond times; exactly three
     * minutes, or end before start, gives false.
     */
    public static boolean isOverThreeMinutes(long start, long end) {
        return end - start > MILLIS_PER_MINUTE * 3;
    }

    //时长格式化成中文
    public static String formatChineseDuration(long duration) {
        // Breaks a seconds count into 360-day years, 30-day months, days, hours and minutes,
        // skipping zero parts above minutes and dropping seconds. 90,061 s gives "1", S, "1", V,
        // "1", ab.
        try {
            StringBuffer sb = new StringBuffer();
            int years = (int) ((duration / 3600 / 24 / 30 / 12));
            if (years > 0) {
                sb.append(years).append(StringUtilsLite.getAppString(R.string.aw));
            }
            int months = (int) ((duration / 3600 / 24 / 30) % 12);
            if (months > 0) {
                sb.append(months).append(StringUtilsLite.getAppString(R.string.af));
            }
            int days = (int) ((duration / 3600 / 24) % 30);
            if (days > 0) {
                sb.append(days).append(StringUtilsLite.getAppString(R.string.S));
            }
            int hours = (int) ((duration / 3600) % 24);
            if (hours > 0) {
                sb.append(hours).append(StringUtilsLite.getAppString(R.string.V));
            }
            int minutes = (int) ((duration / 60) % 60);
            // The minute part never shows below 1, so 0 s or 30 s still yields "1" and ab.
            if (minutes < 1) minutes = 1;
            sb.append(minutes).append(StringUtilsLite.getAppString(R.string.ab));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only when the decimal text has exactly 10 characters, e.g. 1,234,567,890; a minus sign
     * counts as one of them.
     */
    public static boolean isSecondsTimestamp(long lastVisibleTime) {
        try {
            String str = String.valueOf(lastVisibleTime);
            return str.length() == 10;
        } catch (Exception e) {
            return false;
        }
    }

    //返回时间（年/月/日）
    public static String formatDateWithPattern(String origin) {
        // Reformats a "yyyy-MM-dd HH:mm:ss" string with the pattern held in resource ag; an
        // unparseable string ends in the catch and returns the input.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date strTodate = dateFormat.parse(origin, pos);
            SimpleDateFormat formatter = new SimpleDateFormat(StringUtilsLite.getAppString(R.string.ag));
            return formatter.format(strTodate);
        } catch (Exception e) {
            return origin;
        }
    }

    /**
     * getRawOffset leaves out daylight saving, so this shows the zone's standard offset in
     * "GMT+hh:mm" form.
     */
    public static String getTimeZoneOffsetString() {
        final TimeZone tz = TimeZone.getDefault();
        return formatGmtOffset(true, true, tz.getRawOffset());
    }

    /**
     * 用于把时区(TimeZone#getRawOffset)转换成"+/-hh:mm"形式，便于肉眼观察。
     *
     * @param prefixGMT true表示"+/-hh:mm"之前加上"GMT"字样
     * @param suffixColon true表示"+/-hh:mm"之中加上":"字样，否则不加
     * @param offsetMillis 时区的偏移量，以毫秒为单位
     * @return 可阅读的时区字符串
     */
    public static String formatGmtOffset(boolean prefixGMT, boolean suffixColon, int offsetMillis) {
        // Integer division drops leftover seconds; e.g. -19,800,000 ms gives -330 minutes, then
        // sign '-', "05" and "30", for "GMT-05:30" with both flags set.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // 注意:timezone的offset可能为负数
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }

        //转化为GMT+hh:mm
        StringBuilder builder = new StringBuilder(9);
        if (prefixGMT) {
            builder.append("GMT");
        }
        builder.append(sign);
        // Padding to width 2 keeps single-digit hours and minutes two characters wide; the
        // builder's capacity of 9 fits "GMT+hh:mm".
        appendPadded(builder,2, (offsetMinutes / 60));
        if (suffixColon) {
            builder.append(':');
        }
        appendPadded(builder, 2, (offsetMinutes % 60));

        return builder.toString();
    }

    /**
     * Left-pads with '0' up to width; values already that wide or wider are appended unchanged.
     */
    private static void appendPadded(StringBuilder builder, int width, int value) {
        String str = Integer.toString(value);
        for (int i = 0; i < width - str.length(); i++) {
            builder.append('0');
        }
        builder.append(str);
    }

    /**
     * True when the millisecond time falls on the current calendar date in the default zone.
     */
    public static boolean isToday(long time) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        return isSameDate(today, target);
    }

    /**
     * Only year, month and day of month are compared, so any two times on the same calendar date
     * match.
     */
    private static boolean isSameDate(Calendar c1, Calendar c2) {
        return c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR)
                && c2.get(Calendar.MONTH) == c1.get(Calendar.MONTH)
                && c2.get(Calendar.DAY_OF_MONTH) == c1.get(Calendar.DAY_OF_MONTH);
    }

    /*
      * @return	whether specified time lies within the past 7 days
      */
    public static boolean isFutureWithinWeek(long time) {
        // not yet occurred
        long now = System.currentTimeMillis();
        // Returns false for the present or future; a past time counts when adding seven calendar
        // days to it lands after now.
        if (time >= now) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        // Calendar.add rolls over month and year ends, so the seven-day window works across them.
        target.add(Calendar.DAY_OF_YEAR, 7);
        return target.compareTo(today) > 0;
    }

    /**
     * Takes milliseconds and returns "H:MM:SS" with at least one hour, otherwise "M:SS": 3,725,000
     * ms gives "1:02:05" and 65,000 ms gives "1:05". Negative input or more than 10 hours gives
     * the placeholder "00:00/00:00".
     */
    public static String formatPlayDuration(long mMaxValue) {
        String str = "00:00/00:00";
        if (mMaxValue < 0) {
            return str;
        }
        long seconds = mMaxValue / 1000;
        int s = (int) (seconds % 60);

        seconds /= 60;
        int m = (int) (seconds % 60);

        seconds /= 60;
        int h = (int) seconds;

        if (h > 10) {
            return str;
        }
        DecimalFormat adf = new DecimalFormat("00");
        // After the two divisions seconds holds the whole hours, so this tests for at least one
        // hour.
        if (seconds > 0) {
            str = h + ":" + adf.format(m) + ":" + adf.format(s);
        } else {
            str = m + ":" + adf.format(s);
        }

        return str;
    }

    /**
     * Milliseconds to hours and minutes, seconds dropped and hours wrapped at 24: 5,430,000 ms
     * gives "1", V, "30", au. Minutes appear even when 0, so 30,000 ms gives "0" and au.
     */
    public static String formatHoursMinutesShort(long duration) {
        int totalSeconds = (int) (duration / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 60 / 60) % 24;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(StringUtilsLite.getAppString(R.string.V));
        }
        if (minutes >= 0) {
            sb.append(minutes).append(StringUtilsLite.getAppString(R.string.au));
        }
        return sb.toString();
    }

    /**
     * 返回时间格式例如：3分钟前；
     */
    public static String formatTimeAgoShort(String time) {
        // Buckets the age of a "yyyy-MM-dd HH:mm:ss" time into minutes or hours; a future time
        // counts as under a minute and gets aa.
        String formattedTime = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // This parse overload throws on bad input, so an unparseable string lands in the catch
            // and the method returns null.
            Date date = simpleDateFormat.parse(time);
            long timeS = date.getTime();
            long nowS = new Date().getTime();
            long subtract = nowS - timeS;
            if (subtract < MILLIS_PER_MINUTE) {
                formattedTime = StringUtilsLite.getAppString(R.string.aa);
            } else if (subtract < MILLIS_PER_HOUR) {
                formattedTime = StringUtilsLite.getAppString(R.string.ac, subtract / MILLIS_PER_MINUTE + "");
            } else if (subtract < MILLIS_PER_DAY) {
                formattedTime = StringUtilsLite.getAppString(R.string.W, subtract / MILLIS_PER_HOUR + "");
            } else {
                // At a day or older the fixed resource ak is returned with no count.
                return StringUtilsLite.getAppString(R.string.ak);
            }
        } catch (Exception e) {
            return null;
        }
        return formattedTime;
    }

    /**
     * Unlike parseDateTimeMillis, only a ParseException is caught; it is logged and gives 0.
     */
    public static long parseDateTimeMillisChecked(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    /**
     * 依据输入的时间戳转换为：几分钟前/几小时前/几天前的字符串表述，30天以上显示日期
     */
    public static String formatRelativeSeconds(long startTime, long endTime) {

        // Both times are epoch seconds, and an endTime of zero or less measures up to now. 1,000
        // to 8,200 is 7,200 s and gives 2 in resource W; at 30 days or more the start date is
        // shown as "yyyy-MM-dd".
        try {
            long now = System.currentTimeMillis() / 1000;
            long newEndTime = endTime > 0 ? endTime : now;
            long elapsedTime = (newEndTime - startTime);
            if (elapsedTime < TimeUtils.SECONDS_PER_MINUTE) {
                return StringUtilsLite.getAppString(R.string.aa);
            }
            if (elapsedTime < TimeUtils.SECONDS_PER_HOUR) {
                return StringUtilsLite.getAppString(R.string.ac, elapsedTime / TimeUtils.SECONDS_PER_MINUTE + "");
            }
            if (elapsedTime < TimeUtils.SECONDS_PER_DAY) {
                return StringUtilsLite.getAppString(R.string.W, elapsedTime / TimeUtils.SECONDS_PER_HOUR);
            }
            if (elapsedTime < TimeUtils.SECONDS_PER_30_DAYS) {
                return StringUtilsLite.getAppString(R.string.T, elapsedTime / TimeUtils.SECONDS_PER_DAY);
            }
            return formatMillisWithPattern(startTime * 1000, "yyyy-MM-dd");
        } catch (Exception e) {
            return null;
        }
    }

    //返回日期中的日
    public static String getDayOfMonth(long time) {
        // Day of month, 1 to 31, of the millisecond time in the default zone, through the Date
        // getter.
        Date date = new Date();
        date.setTime(time);
        return String.valueOf(date.getDate());
    }

    //返回（分:秒），不足两位补0
    public static String formatSecondsToMinutesSeconds(long duration) {
        // Minutes are not wrapped into hours and both parts pad to two digits: 3,725 s gives
        // "62:05" and 0 s gives "00:00".
        long minutes = duration / 60;
        long seconds = duration % 60;
        return (minutes > 0 ? minutes >= 10 ? minutes + ":" : "0" + minutes + ":" : "00:")
                + (seconds > 0 ? seconds >= 10 ? String.valueOf(seconds) : "0" + String.valueOf(seconds) : "00");
    }

    //按与参考时间相差的天数格式化
    public static String formatDayRelativeTo(long time, long reference) {
        // Day indexes come from dividing epoch milliseconds by a day length, so days split at UTC
        // midnight rather than local midnight. A difference of 0 uses resource ai, exactly 1 (time
        // on the day after reference) uses as, and any other difference, earlier days included,
        // uses the ag pattern.
        long referenceDay = reference / MILLIS_PER_DAY;
        long dayDiff = time / MILLIS_PER_DAY - referenceDay;
        return dayDiff == 0 ? StringUtilsLite.getAppString(R.string.ai, formatMillisWithPattern(time, "HH:mm"))
                : dayDiff == 1 ? StringUtilsLite.getAppString(R.string.as, formatMillisWithPattern(time, "HH:mm"))
                : formatMillisWithPattern(time, StringUtilsLite.getAppString(R.string.ag));
    }

    public static String formatDateStringRelativeTo(String time, long reference) {
        // The string is read as UTC+8 wall time; an unparseable one becomes 0 and is compared as
        // the epoch instant.
        return formatDayRelativeTo(parseDateGmt8(time, "yyyy-MM-dd HH:mm:ss"), reference);
    }

    //返回时区偏移的小时数，例如 +8
    public static String getTimeZoneOffsetHours() {
        // Whole hours of the raw offset with a forced sign; integer division drops half hours, so
        // a +5:30 zone gives "+5".
        return String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
    }

    /**
     * Returns the year of startTimestamp, in the default zone, minus the year read from the start
     * of birthday; an empty birthday, a zero startTimestamp, a year value of 0 or an end year
     * before the start year all give 0.
     */
    public static int getYearDiff(long startTimestamp, String birthday) {

        if (TextUtils.isEmpty(birthday) || startTimestamp == 0) {
            return 0;
        }

        String startYear = StringUtilsLite.safeSubstring(birthday, 0, 4);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        // Same digit padding as padToCurrentDigits, so a seconds value is scaled up to
        // milliseconds before its year is formatted.
        int len = Long.toString(System.currentTimeMillis()).length();
        while (Long.toString(startTimestamp).length() < len) {
            startTimestamp *= 10;
        }
        String endYear = simpleDateFormat.format(new Date(startTimestamp));

        int startYearValue = NumberUtils.parseIntOr(startYear, 0);
        int endYearValue = NumberUtils.parseIntOr(endYear, 0);

        if (startYearValue != 0 && endYearValue != 0 && endYearValue >= startYearValue) {
            return endYearValue - startYearValue;
        }

        return 0;
    }

    public static String formatDurationAuto(long durations) {
        // Durations of 3,600 s or more use hours and minutes. Below 3,600 s use minutes and seconds.
        if (durations >= 3600) {
            // Both branches print two fields, so the text alone does not tell the units apart:
            // 5,400 s gives "01:30" as hours and minutes and 90 s gives "01:30" as minutes and
            // seconds.
            return TimeUtils.formatDurationHhMm(durations);
        }
        return TimeUtils.formatMinutesSeconds(durations);
    }

    /**
     * Parses in the default zone with the caller's pattern; a ParseException is logged and leaves
     * 0.
     */
    public static long parseDateWithPattern(String dateString, String format) {
        long timestamps = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            timestamps = sdf.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamps;
    }


    //格式化:几天几小时
    public static String formatDurationChineseDaysHours(long duration) {
        // Input is milliseconds; days come with whole hours only, and minutes show only when there
        // is no whole hour, so 90,000,000 ms gives "1天1小时" and 150,000 ms gives "2分钟".
        long days = duration / (1000 * 60 * 60 * 24);
        long hours = (duration - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (duration - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        if (days > 0) {
            return days + "天" + hours + "小时";
        } else if (hours > 0) {
            return hours + "小时";
        } else if (minutes > 0) {
            return minutes + "分钟";
        } else {
            return "0分钟";
        }
    }

    //返回（时：分：秒）
    public static String formatDurationHmsFixed(long duration) {
        // Milliseconds to "HH:MM:SS" through the int unit fields; hours are not wrapped, so
        // 3,725,000 ms gives "01:02:05" and 90,000,000 ms gives "25:00:00".
        long hours = duration / hourMillisInt;
        long minutes = (duration - hours * hourMillisInt) / minuteMillisInt;
        long seconds = (duration - hours * hourMillisInt - minutes * minuteMillisInt) / millisUnit;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

}
