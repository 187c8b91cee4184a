/*
 * Static helpers that turn counts into short display strings, parse text into numbers with a
 * fallback default, and format distances, years, levels and badge counts. Each count formatter
 * picks a unit by threshold (1e8 gives yiUnit, a lower threshold gives "w" or wanUnit) and
 * divides. BigDecimal ROUND_DOWN truncates the result, while the DecimalFormat variants round it.
 * The parsers catch every exception and return the caller's default. The only shared state is the
 * pair of unit strings, read from app resources when the class is initialized.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class NumberUtils {
    /**
     * wanUnit is used only by formatWanInt and formatWanLong; yiUnit is appended by every 1e8
     * branch.
     */
    public static final String wanUnit = StringUtilsLite.getAppString(R.string.R);
    public static final String yiUnit = StringUtilsLite.getAppString(R.string.O);
    /** The units formatCount appends past 10000 and past 1e8. */
    public static final String TEN_THOUSAND = "w";
    /**
     * Same string as yiUnit, whereas TEN_THOUSAND is the literal "w" and not wanUnit.
     */
    public static final String HUNDRED_MILLION = yiUnit;
    /**
     * 格式化数字，一万以上按万、一亿以上按亿显示，保留一位小数
     *
     * @param count 数量
     * @return 格式化以后数量
     */
    public static String formatCount(long count) {
        // Both thresholds are inclusive: 10000 gives "1.0w" and 9999 stays "9999".
        if (count >= 100000000L) {
            // Division is exact in BigDecimal and the digits are then truncated: 123456789 gives
            // 1.23456789, shown as 1.2 plus yiUnit.
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(100000000L)).setScale(1, BigDecimal.ROUND_DOWN) + yiUnit);
        } else if (count >= 10000L) {
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000L)).setScale(1, BigDecimal.ROUND_DOWN)) + "w";
        } else {
            return String.valueOf(count);
        }
    }

    public static String formatCountWithScale(long count, int scale) {
        if (count >= 100000000L) {
            // The scale argument is passed to setScale as the rounding mode, so one decimal is
            // always kept. With BigDecimal.ROUND_HALF_UP, 15500 gives "1.6w". An invalid mode
            // throws IllegalArgumentException.
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(100000000L)).setScale(1, scale) + yiUnit);
        } else if (count >= 10000L) {
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000L)).setScale(1, scale)) + "w";
        } else {
            return String.valueOf(count);
        }
    }
    /**
     * The w unit starts at 100000 instead of 10000, so 99999 stays "99999" and 123456 gives
     * "12.3w".
     */
    public static String formatCountCompact(long count) {
        if (count >= 100000000L) {
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(100000000L)).setScale(1, BigDecimal.ROUND_DOWN) + yiUnit);
        } else if (count >= 100000L) {
            return String.valueOf(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000L)).setScale(1, BigDecimal.ROUND_DOWN)) + "w";
        } else {
            return String.valueOf(count);
        }
    }
    /**
     * 格式化大数，格式化使用ROUND_DOWN参数
     * 1亿以上按亿格式化，一千万以上按万格式化，一千万以下整数
     *
     * @param count 数量
     * @param scale 保留的小数位数
     * @return String
     */
    public static String formatLargeCount(long count, int scale) {
        // Counts below 1e7 are printed whole, e.g. 9999999.
        if (count >= 100000000L) {
            // The division is done in double, and its decimal string is parsed into a BigDecimal
            // before truncation. With scale 2, 123456789 gives 1.23 plus yiUnit; with scale 1,
            // 12345678 falls in the w branch and gives "1234.5w".
            return String.valueOf(new BigDecimal(String.valueOf(count / 1e8)).setScale(scale, BigDecimal.ROUND_DOWN) + yiUnit);
        } else if (count >= 10000000L) {
            return String.valueOf(new BigDecimal(String.valueOf(count / 1e4)).setScale(scale, BigDecimal.ROUND_DOWN)) + "w";
        } else {
            return String.valueOf(count);
        }

    }
    public static String formatLargeCountStrict(long l, int scale) {
        final String formatCount;
        if (l >= 100000000L) {
            formatCount = new BigDecimal(String.valueOf(l / 1.0e8)).setScale(scale, BigDecimal.ROUND_DOWN) + yiUnit;
        } else if (l > 100000L) {
            formatCount = new BigDecimal(String.valueOf(l / 1.0e4)).setScale(scale, BigDecimal.ROUND_DOWN) + "w";
        } else {
            formatCount = String.valueOf(l);
        }
        return formatCount;
    }
    /************************************** 字符串转数字 *************************************/

    /**
     * 字符串转换为int型数字
     *
     * @param s            字符串
     * @param defaultValue 如果格式不正确则返回的默认值
     * @return int型数字
     */
    public static int parseIntOr(String s, int defaultValue) {
        int result;
        try {
            // A null, malformed or overflowing input such as "2147483648" throws and yields
            // defaultValue.
            result = Integer.parseInt(s);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    public static int parseInt(String s, int defaultValue) {
        return parseIntOr(s, defaultValue);
    }

    public static long parseLong(String s, long defaultValue) {
        return parseLongOr(s, defaultValue);
    }

    /**
     * 字符串转换为long型数字
     *
     * @param s            字符串
     * @param defaultValue 如果格式不正确则返回的默认值
     * @return long型数字
     */
    public static long parseLongOr(String s, long defaultValue) {
        long result;
        try {
            result = Long.parseLong(s);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 字符串转换为float型数字
     *
     * @param src          字符串
     * @param defaultValue 如果格式不正确则返回的默认值
     * @return float型数字
     */
    public static float parseFloatOr(String src, float defaultValue) {
        float value = defaultValue;
        try {
            // Float.parseFloat trims surrounding whitespace and accepts "NaN" and "Infinity", so
            // these parse instead of falling back. Integer.parseInt rejects spaces.
            value = Float.parseFloat(src);
        } catch (Exception e) {
        }
        return value;
    }

    public static String formatWanInt(int number) {
        if (number >= 10000) {
            // DecimalFormat rounds half-even rather than truncating: 19999 gives "2.0" plus
            // wanUnit, where formatCount gives "1.9w". The decimal separator follows the default
            // locale.
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(number / 10000f) + wanUnit;
        } else {
            return String.valueOf(number);
        }
    }

    public static String formatWanLong(long number) {
        if (number >= 10000) {
            DecimalFormat df = new DecimalFormat("0.0");
            // The long is divided as a float, so very large values lose precision before
            // formatting.
            return df.format(number / 10000f) + wanUnit;
        } else {
            return String.valueOf(number);
        }
    }


    public static int[] parseIntArray(String number) {
        if (number == null) {
            return null;
        }

        String[] tempArray = number.split(",");
        List<Integer> tmpList = new ArrayList<>();
        try {
            for (String temp : tempArray) {
                // The first entry that fails ends the loop and keeps the entries before it.
                // "1,2,x,4" gives [1, 2], and " 2" fails because parseInt does not trim. An empty
                // string yields an empty array.
                tmpList.add(Integer.parseInt(temp));
            }
        } catch (Exception ee) {
        }

        int[] resultArray = new int[tmpList.size()];
        if (resultArray.length == 0) {
            return new int[]{};
        }

        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = tmpList.get(i);
        }
        return resultArray;
    }

    public static String formatDistance(float distance) {
        // Values of 0.5 or less, including zero, negatives and NaN, all show "0.5km". Larger
        // values are rounded to one decimal, so 2.34 gives "2.3km".
        if (distance > 0.5) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(distance) + "km";
        } else {
            return 0.5 + "km";
        }
    }

    public static String formatDistanceFromString(String dis) {
        float tmp = 0;
        try {
            // Null or unparseable text leaves tmp at 0, which displays as "0.5km".
            tmp = Float.parseFloat(dis);
        } catch (Exception ex) {
        }
        return formatDistance(tmp);
    }

    public static String padTwoDigits(int input) {
        // 7 becomes "07"; 10 and above are returned unchanged.
        if (input < 10) {
            return "0" + input;
        } else {
            return String.valueOf(input);
        }
    }

    public static int yearsBetween(String dataformat, String date) {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dataformat);
            Date input = sdf.parse(date);

            // The current year is read before the same Calendar is overwritten with the parsed
            // date. Only calendar years are compared, so a date in last December already counts as
            // 1. A parse failure falls through to -1.
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);

            now.setTime(input);
            int yearOfBirth = now.get(Calendar.YEAR);
            return currentYear - yearOfBirth;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public static Float levelForCount(long count) {
        // Bands are upper-exclusive: 250 gives 6.0F, and anything from 10000 up gives 11.0F.
        if (count < 100) {
            return 4.0F;
        } else if (count < 200) {
            return 5.0F;
        } else if (count < 300) {
            return 6.0F;
        } else if (count < 500) {
            return 7.0F;
        } else if (count < 1000) {
           return  8.0F;
        } else if (count < 5000) {
            return 9.0F;
        } else if (count < 10000) {
            return 10.0F;
        } else {
           return 11.0F;
        }
    }

    public static boolean isDigitsOnly(String str) {
        // A null str throws NullPointerException here. An empty string returns true, and only
        // ASCII '0' to '9' pass.
        final int len = str.length();
        for (int i=len-1; i>=0; i--) {
            final char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String formatCappedCount(int count) {
        // 1000 and above collapse to "999+"; negatives are returned as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }

        return "999+";
    }

    public static String formatCountWan(int viewCount) {
        if (viewCount <= 0) {
            return "0";
        }

        if (viewCount < 10000) {
            return String.valueOf(viewCount);
        } else {
            // The integer part and one truncated decimal come from integer division. 15800 gives
            // "1" and (15 % 10) = 5, so "1.5w". 20400 gives a decimal of 0, which is dropped, so
            // "2w".
            String str = String.valueOf(viewCount / 10000);
            int wan = (viewCount / 1000) % 10;
            if (wan > 0) {
                str = str + "." + wan;
            }
            return str + "w";
        }
    }
    //格式化角标数量
    public static String formatBadgeCount(String viewCount, Boolean isCapped) {
        StringBuffer sb = new StringBuffer();
        // Only non-empty strings of ASCII digits get through; anything else shows "0".
        if(TextUtils.isEmpty(viewCount) || !isNumeric(viewCount)) {
            //非数字返回0
            return "0";
        }
        //为空表示不封顶
        if(isCapped == null) {
            isCapped = false;
        }

        String strInt = "",strDecimal="";
        BigDecimal bigDecimal_a = new BigDecimal("1000");
        BigDecimal bigDecimal_b = new BigDecimal("10000");
        BigDecimal bigDecimal_c = new BigDecimal("100000000");
        BigDecimal bigDecimal = new BigDecimal(viewCount);
        // Capped mode shows "999+" from 1000 up and otherwise returns the input text itself, so
        // "007" stays "007". The uncapped path prints the BigDecimal and gives "7".
        if(isCapped){
            if(bigDecimal.compareTo(bigDecimal_a)==0 || bigDecimal.compareTo(bigDecimal_a)==1){
                return "999+";
            } else {
               return viewCount;
            }

        } else {
            if(bigDecimal.compareTo(bigDecimal_b)==-1){
                sb.append(bigDecimal.toString());
            }else if(bigDecimal.compareTo(bigDecimal_b)==0 || bigDecimal.compareTo(bigDecimal_b)==1){

                // Dividing by a power of ten always terminates, so no rounding mode is needed:
                // 15800 gives "1.58".
                strInt = bigDecimal.divide(bigDecimal_b).toString();
                strDecimal = "w";
            }
        }

        if (!"".equals(strInt)){
            int n = strInt.indexOf(".");
            if (n==-1){
                sb.append(strInt);
                sb.append(strDecimal);
            }else {
                // Keeps the first decimal digit unless it is 0: "1.58" gives "1.5w", "1.05" gives
                // "1w", and "2" gives "2w". There is no yi unit here, so 123456789 gives
                // "12345.6w".
                if (!strInt.substring(n+1,n+2).equals("0")){
                    sb.append(strInt.substring(0,n+2));
                    sb.append(strDecimal);
                }else {
                    sb.append(strInt.substring(0,n));
                    sb.append(strDecimal);
                }
            }
        }

        if(sb.length() == 0) {
            return "0";
        } else {
            return sb.toString();
        }
    }

    public static boolean isNumeric(String str){
        // The pattern is compiled on each call and must match the whole string. An empty string
        // matches, and a null str throws NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }
}
