/*
 * Holds the error numbers that the dialog's grab callback matches to choose the follow prompt, a
 * captcha reload or a stored cannot-grab state.
 */
package com.bralefen.redpacket.ui;

/**
 * 错误码
 */

public class WorldRedPackageDialogErrorNumber {

    // 需要先关注
    public static final int ERROR_CODE_4100 = 4100;
    public static final int ERROR_CODE_4101 = 4101;
    // 需要刷新验证码
    public static final int ERROR_CODE_4102 = 4102;
    /**
     * Only number whose stored receiver state is 3 rather than 1.
     */
    public static final int ERROR_CODE_4103 = 4103;
    public static final int ERROR_CODE_4104 = 4104;
    // 需要刷新验证码
    public static final int ERROR_CODE_4105 = 4105;
    // 需要刷新验证码
    public static final int ERROR_CODE_4106 = 4106;

    // 需要刷新验证码
    public static final int ERROR_CODE_4107 = 4107;
    // 需要刷新验证码
    public static final int ERROR_CODE_4108 = 4108;
    public static final int ERROR_CODE_4109 = 4109;
}
