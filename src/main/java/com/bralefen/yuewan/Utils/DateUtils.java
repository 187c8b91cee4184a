package com.bralefen.yuewan.Utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for birthday signs, elapsed-time text and checking the current time against a daily
 * window.
 */
public class DateUtils {

    /**
     * 根据生日计算星座-结果例如：天蝎座
     *
     * @param birdthdayDate 生日时间 例如：1994-09-23
     */
    public static String getConstellation(String birdthdayDate) {
        String constellation = "";
        if (!TextUtils.isEmpty(birdthdayDate) && birdthdayDate.contains("-")) {
            try {
                // Expects exactly three dash-separated parts, e.g. "1994-09-23" gives month 9 and
                // day 23. Any other shape, or a non-numeric part, returns "".
                String[] dateArr = birdthdayDate.split("-");
                if (dateArr != null && dateArr.length == 3) {
                    int month = Integer.valueOf(dateArr[1]);
                    int day = Integer.valueOf(dateArr[2]);
                    constellation = getConstellation(month, day);
                }
            } catch (Exception e) {
            }
        }
        return constellation;
    }

    /**
     * Entry i is the day in month i+1 on which the next sign begins. constellationArr has one
     * extra entry, so that late December maps to index 12.
     */
    private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] constellationArr = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * 根据生日大小返回星座
     *
     * @param month 月份
     * @param day   日期
     */
    public static String getConstellation(int month, int day) {
        // Month must be 1 to 12 or the array index throws. Example: month 9, day 23 compares with
        // dayArr[8] = 23, is not earlier, and gives constellationArr[9], 天秤座.
        return day < dayArr[month - 1] ? constellationArr[month - 1] : constellationArr[month];
    }

    /**
     * 根据生日返回属相，根据年份
     *
     * @param year 生日的年份 例如:1994
     */
    public static String getYear(int year) {
        String[] years = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
        // Counts from 1900 as 鼠, e.g. 1994 gives (94 % 12) = 10, 狗. Years before 1900 give "未知".
        return year < 1900 ? "未知" : years[(year - 1900) % years.length];
    }

    public static String formatSeconds(long duration) {
        if (duration <= 0) {
            return "00:00";
        } else if (duration < 60) {
            return String.format(Locale.getDefault(), "00:%02d", duration % 60);
        } else if (duration < 60 * 60) {
            return String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
        } else {
            // Hours are not wrapped or limited to two digits, e.g. 3725 gives "01:02:05".
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60);
        }
    }

    /**
     * 判断是否在时间范围内
     *
     * @param startTime 开始时间，格式 HH:mm
     * @param endTime   结束时间，格式 HH:mm
     */
    public static boolean isTimeRange(String startTime, String endTime) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String endDate = nowDate + " " + endTime;
        String startDate = nowDate + " " + startTime;
        boolean isInTime = false;
        try {
            long nowTime = System.currentTimeMillis();
            // When start is before end, returns true only from start to end inclusive. Otherwise
            // returns true unless now is strictly after end and before start. A window such as
            // 22:00 to 06:00 that crosses midnight therefore returns false at 12:00. A parse
            // failure leaves the result false.
            long startMillis = format.parse(startDate).getTime();
            long endMillis = format.parse(endDate).getTime();
            if (startMillis < endMillis) {
                isInTime = nowTime >= startMillis && nowTime <= endMillis;
            } else if (!(nowTime > endMillis && nowTime < startMillis)) {
                isInTime = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isInTime;
    }
}
