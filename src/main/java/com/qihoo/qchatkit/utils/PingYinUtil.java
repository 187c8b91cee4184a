/*
 * Converts Chinese characters to pinyin with pinyin4j, and uses only the first reading
 * PinyinHelper returns when a character has several. getPingYin gives full lowercase toneless
 * pinyin, converterToFirstSpell gives per-character uppercase initials, and
 * convFirstWordFirstLetter gives a single index letter or "#" for the first character. Each method
 * builds its own output format and does not depend on the others.
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, for example a reading "lü" is written "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // inputString must be non-null. Surrounding whitespace is trimmed before conversion.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < input.length; i++) {
                // Only characters in U+4E00 to U+9FA5 are looked up. Everything else is copied as
                // is, so "张3" becomes "zhang3".
                if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    if (temp != null && temp.length > 0) {
                        output += temp[0];
                    } else {
                        output += Character.toString(input[i]);
                    }
                } else {
                    output += Character.toString(input[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Lowercasing also affects copied non-Chinese characters, so "Ab张" gives "abzhang".
        return output.toLowerCase();
    }

    /**
     * Builds initials: a character above 128 contributes the first letter of its first uppercase
     * reading, and any other character is kept unchanged. For example, "张三abc" gives "ZSabc". A
     * character above 128 that has no reading is dropped. Null or empty input returns an empty
     * string.
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";

        if (chines == null || chines.length() < 1) {
            return pinyinName;
        }

        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] fullPinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i],
                            defaultFormat);
                    if (fullPinyin == null || fullPinyin.length < 1) {
                        continue;
                    }
                    String firstPinyin = fullPinyin[0];
                    if (firstPinyin == null || firstPinyin.length() < 1) {
                        continue;
                    }
                    pinyinName += firstPinyin.charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;

    }

    /**
     * Returns the uppercase index letter of the first character: a pinyin initial for a character
     * above 128, the letter itself for an ASCII letter, and "#" for anything else, for empty
     * input, or when no reading exists. For example, "李" gives "L", "bob" gives "B" and "3x" gives
     * "#".
     */
    public static String convFirstWordFirstLetter(String input) {
        if( TextUtils.isEmpty(input)){
            return "#";
        }
        char[] nameChar = String.valueOf(input.substring(0, 1)).toCharArray();
        String result = "#";
        if (nameChar[0] > 128) {
            try {
                HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
                defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                String[] fullPinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[0],
                        defaultFormat);
                if (fullPinyin != null && fullPinyin.length >= 1) {
                    String firstPinyin = fullPinyin[0];
                    if (firstPinyin != null && firstPinyin.length() >= 1) {
                        result = String.valueOf(firstPinyin.charAt(0));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ((nameChar[0] >= 'a' && nameChar[0] <= 'z')
                || (nameChar[0] >= 'A' && nameChar[0] <= 'Z')) {
            char temp = nameChar[0];
            result = String.valueOf(temp).toUpperCase();
        } else {
            result = "#";
        }
        return result;
    }
}
