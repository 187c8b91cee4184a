// Stand-in for Tencent Mars (not served by any registry here): long-link network core.
package com.tencent.mars.xlog;

public class TLog {
    public static void i(String a0, String a1) {}
}
