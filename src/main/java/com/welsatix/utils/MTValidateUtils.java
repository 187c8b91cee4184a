/*
 * Static checks on user-entered strings: phone number length, password length and weakness, invite
 * codes, ID card numbers and mobile numbers. checkPasswordSafety applies a length gate, then a
 * dictionary lookup, a repeated-character regex and substring tests against ascending and
 * descending letter and digit runs. regx chains a longer list of rejections and ends with the
 * run-pattern test in isWeak and a lookup in a worst-password list. read500WorstPasswords loads
 * that list once from an app asset and caches it in a static field.
 */
package com.welsatix.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTValidateUtils {

    /**
     * 大写字符
     */
    private static final String UPPERCASE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 小写字符
     */
    private static final String LOWERCASE_ALPHABET = "abcdefghijklmnopqrstuvwxyz";

    /**
     * 邀请码格式
     */
    private static final String INVITE_CODE_PATTERN = "(##)(\\w)+(##)";

    /**
     * 同一个字符重复
     */
    private static final String REPEATED_CHAR_PATTERN = "(\\w)(\\1){1,16}";

    /**
     * 反向大写
     */
    private static final String REVERSE_UPPERCASE_ALPHABET = "ZYXWVUTSRQPONMLKJIHGFEDCBA";

    /**
     * 反向小写
     */
    private static final String REVERSE_LOWERCASE_ALPHABET = "zyxwvutsrqponmlkjihgfedcba";

    /**
     * 降序数字
     */
    private static final String DIGITS_DESCENDING = "9876543210";
    /**
     * 升序数字
     */
    private static final String DIGITS_ASCENDING = "0123456789";

    /**
     * 错误日志的TAG
     */
    private static final String TAG = "MTValidateUtils";

    /**
     * 密码的风险字典
     */
    private static final String[] ERROR_PWD_ARRAY = {
            "112233", "123123", "123321", "654321",//数字
            "abcabc", "abc123", "a1b2c3", "aaa111",//字母
            "123qwe", "qwerty", "qweasd",//常用键盘
            "admin", "password", "p@ssword", "passwd", "iloveyou","5201314",//经典密码
            "asdfghjkl"
    };

    /**
     * 风险密码的列表
     */
    private static final List<String> Error_PWD_LIST = Arrays.asList(ERROR_PWD_ARRAY);

    /**
     * 判断手机号是否有效(必须是11位)
     */
    public static boolean isMobile(String number) {
        // Only the length is checked, so any 11-character string such as "abcdefghijk" returns
        // true; null or empty returns false.
        return !TextUtils.isEmpty(number) && number.length() == 11;
    }


    /**
     * 检查密码长度（6~16位）
     */
    public static boolean checkPasswordLength(String pwd) {
        // Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail, and null or empty
        // fails.
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 16;
    }


    /**
     * 密码安全性
     * 是否风险密码（弱口令）
     * 1.是否在字典中
     * 2.是否是同一个字符
     * 3.是否缩写常用键盘、密码
     * 4.是否大写字母升序、降序
     * 5.是否小写字母升序、降序
     * 6.是否数字升序、降序
     * 长度不符合要求时视为安全
     *
     * @param pwd 密码
     * @return true:安全 false:风险密码
     */
    public static boolean checkPasswordSafety(String pwd) {
        // Starts as safe, so a password outside the 6 to 16 range skips every check below and is
        // reported safe.
        boolean flag = true;

        if (checkPasswordLength(pwd)) {

            // The pattern is one word character followed by 1 to 16 copies of itself, and
            // matches() needs the whole string, so "aaaaaa" matches while "aaaaab" does not.
            Pattern pattern = Pattern.compile(REPEATED_CHAR_PATTERN);
            Matcher m = pattern.matcher(pwd);
            //1.是否在字典中，2.是否是同一个字符
            if (Error_PWD_LIST.contains(pwd) || m.matches()) {
                flag = false;
            } else {//没匹配上 继续匹配
                // contains(pwd) asks whether the whole password is a contiguous run inside the
                // sequence, so "345678" and "mnopqr" are caught while "2345670" is not.
                if (DIGITS_ASCENDING.contains(pwd) || DIGITS_DESCENDING.contains(pwd)
                        || LOWERCASE_ALPHABET.contains(pwd) || UPPERCASE_ALPHABET.contains(pwd)) { //匹配上了
                    //3.4.5.包含在数字、大小写字母的升序、数字降序中
                    flag = false;
                } else if (REVERSE_LOWERCASE_ALPHABET.contains(pwd) || REVERSE_UPPERCASE_ALPHABET.contains(pwd)) { //字母反序
                    // Reversed letter runs such as "zyxwvu" land here; reversed digits were
                    // already handled by DIGITS_DESCENDING in the branch above.
                    flag = false;
                }

            }
        }

        return flag;
    }

    /**
     * 验证邀请码是否合法
     *
     * @param inviteCode 邀请码
     * @return true：合法 false：不合法
     */
    public static boolean checkInviteCode(String inviteCode) {
        // matches() needs the whole string to be two '#', one or more word characters, then two
        // '#', so "##ab_12##" passes and "##ab##x" fails.
        Pattern pattern = Pattern.compile(INVITE_CODE_PATTERN);
        Matcher m = pattern.matcher(inviteCode);
        return m.matches();
    }


    /**
     * 正则表达式检测
     */
    public static Boolean regx(String str) {

        // Each test rejects by returning false at its first hit and, in debug builds, shows a
        // toast naming the rule; any hit rejects, so the order only decides which toast appears.
        if (str.matches("[a-zA-Z]{1,12}")) { //匹配大小写字母1~12位
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "全字母（1~12位）");
            }
            return false;
        }

        if (str.matches("[0-9]{1,12}")) { // 匹配数字1~12位
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "全数字（1~12位）");
            }
            return false;
        }
        if (MTValidateUtils.checkIdCard(str)) { //匹配15位，18位身份证
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "身份证");
            }
            return false;
        }

        if (MTValidateUtils.checkMobile(str)) {  //匹配电话号码 (待完善)
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "电话号");
            }
            return false;
        }

        // Two or three letters then six to eight digits, for example "ab1234567" with 9
        // characters.
        if (str.matches("^[a-zA-Z]{2,3}[0-9]{6,8}$")) { //匹配 姓名缩写+6-8位数字
            //字母(2~3个)+ 数字（6~8位），共8~11位
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "姓名缩写（2-3位字母，首字母大小写）+ 数字（6-8位）");
            }
            return false;
        }

        // Any string of at most 8 characters from the bracketed class is rejected here, including
        // the empty string, since the quantifier allows zero.
        if (str.matches("[a-zA-Z0-9-_]{0,8}$")) {  //匹配 8位以下字母+数字组合
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), " 8位以下字母+数字组合");
            }
            return false;
        }

        // Because every string of 8 or fewer such characters was rejected above, this only catches
        // longer single-character repeats such as "aaaaaaaaa".
        if (str.matches("^([0-9a-zA-Z])(\\1){2,}$")) {  //不能有相同字符
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), "相同字符");
            }
            return false;
        }
        // isWeak is true for strings built from two or three distinct characters in runs that all
        // share one length, such as "aaabbbccc" or "ababab".
        if (isWeak(str)) {  //不能是aaabbbccc类的重复字符
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), " 重复字符类是aaabbbccc");
            }
            return false;
        }
        // Exact, case-sensitive lookup against the lines of the asset file; the file is read only
        // while the cached list is null or empty.
        if (read500WorstPasswords().contains(str)) {  //不能是top500的Password
            if (MTBuildConfig.DEBUG) {
                MTToastUtils.showToast(MTUtils.getContext(), " 是Top500中的password");
            }
            return false;
        }
        return true;
    }


    //        验证身份证
    public static boolean checkIdCard(String idCard) {
        // Anchored alternatives: exactly 15 digits, or 17 digits followed by one digit or X/x.
        String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|(X|x))$)";
        return Pattern.matches(regex, idCard);
    }

    //        验证手机号（支持国际格式，+86135xxxx...（中国内地），+00852137xxxx...（中国香港））
    public static boolean checkMobile(String mobile) {
        // Optional '+' with digits, then '1', one of 3, 4, 5 or 8, and nine more digits; both
        // "13812345678" and "+8613812345678" match, "12812345678" does not.
        String regex = "(\\+\\d+)?1[3458]\\d{9}$";
        return Pattern.matches(regex, mobile);
    }


    /**
     * Cache for read500WorstPasswords, null until its first call; being public and non-final,
     * other code can also replace it.
     */
    public static List<String> worstPasswords;

    //    需要包含相应文字文件
    public static List<String> read500WorstPasswords() {

        // An empty cache, left by a missing or empty file, is treated like null, so the next call
        // reads the asset again.
        if (worstPasswords != null && !worstPasswords.isEmpty()) return worstPasswords;

        worstPasswords = new ArrayList<String>();
        try {
            // Reads the asset as UTF-8 and adds each line as one entry without trimming, so
            // trailing spaces stay part of the entry.
            InputStream is = MTUtils.getContext().getAssets().open("500-worst-passwords.txt");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                worstPasswords.add(line);
            }

            reader.close();
            is.close();

            return worstPasswords;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only on IOException, so the caller gets the field holding the lines read before
        // the failure, which may be none.
        return worstPasswords;
    }


    public static Boolean isWeak(String str) {


        // theFirst, theSecond and theThird hold the distinct characters in order of first
        // appearance; state counts those seen beyond the first; count is the length of the current
        // run and curCount the length every run must share.
        char theFirst = str.charAt(0);
        char theSecond = (char) 0;
        char theThird = (char) 0;
        char lastValue = theFirst;
        int state = 0;
        int count = 1;
        int curCount = 0;

        for (int i = 1; i < str.length(); i++) {
            char next = str.charAt(i);
            if (lastValue == next) {
                count++;
            } else {
                // On a change of character the finished run must equal the shared length; the
                // first run sets that length, so "aabbb" survives this step and fails at the end.
                if (curCount != 0) {
                    if (curCount != count)
                        return false;
                    count = curCount;
                }
                if (state == 0) {
                    state++;
                    curCount = count;
                    lastValue = next;
                    theSecond = lastValue;
                } else if ((next != theFirst && next != theSecond) && state == 1) {
                    state++;
                    curCount = count;
                    lastValue = next;
                    theThird = lastValue;
                } else if (next == theFirst || next == theSecond || next == theThird) {
                    curCount = count;
                    lastValue = next;
                } else
                    return false;

                count = 1;
            }
        }
        // Needs at least two runs and a last run of the shared length; "aaaa" leaves state at 0
        // and returns false.
        if (state >= 1 && count == curCount)
            return true;
        else
            return false;

    }

    /**
     * Half-open range: true when first <= top_version < second, so 5 with bounds 3 and 5 returns
     * false.
     */
    public static boolean isIRegionL(int top_version, int first, int second) {

        if (top_version >= first && top_version < second) {
            return true;
        } else {
            return false;
        }
    }

}
