/*
 * Groups int constants: two ColorScheme ids, 0 and 1, and the values PK_TIME_LIMIT 400,
 * PK_ROUND_COUNT 30 and PK_WAIT_SECONDS 120.
 */
package com.prinono.zego.lianmaipk;

public class LianmaiPkConstant {
    public static final class ColorScheme {
        public static final int SCHEME_DEFAULT = 0;
        public static final int SCHEME_ALT     = 1;
    }

    public static final int PK_TIME_LIMIT = 400;
    public static final int PK_ROUND_COUNT = 30;

    public static final int PK_WAIT_SECONDS = 120;
}
