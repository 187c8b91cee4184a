/*
 * Holds process-wide static settings: timeouts, limits, debug flags, the application Context and
 * the current InitConfig. destroy() releases the config and the context.
 */
package com.qihoo.qchat.config;

import android.content.Context;

public class GlobalConfig
{
    /**
     * Milliseconds, so 30000 is thirty seconds.
     */
    public static final int MSG_SEND_TIMEOUT = 30 * 1000;

    /**
     * 群成员最大个数
     */
    public static final int GROUP_MEMBER_MAX_SIZE = 400;

    public static final int QCHAT_VERSION = 1;

    public static boolean isDebug = false;

    /**
     * Copied from isDebug once, when the class loads; setting isDebug later does not change isLog.
     */
    public static boolean isLog = isDebug;

    /**
     * Holds the four-character text "null", not a null reference.
     */
    public static String DEFAULT_USER_ID = "null";

    public static Context appContext;

    public static long lastMsgTime = 0;

    private static InitConfig initConfig = null;

    public static void setInitConfig(InitConfig initConfig)
    {
        GlobalConfig.initConfig = initConfig;
    }

    public static InitConfig getInitConfig()
    {
        return initConfig;
    }

    private static String mKeyInitConfig = "InitConfig";

    // 长连接需要
    public static String longLinkDevType = "android";

    public static int longLinkSDKVersion = 1;

    /**
     * 释放初始化配置和应用上下文
     */
    public static void destroy()
    {
        initConfig = null;
        appContext = null;
    }
}
