/*
 * Holds the praise push key and its precomputed String hash code.
 */
package com.bralefen.push;

public class PushConstant {
    public final static String PUSH_TIME_PRAISE_KEY = "push_time_praise";
    public final static int PUSH_TIME_PRAISE_HASH = PUSH_TIME_PRAISE_KEY.hashCode();
}
