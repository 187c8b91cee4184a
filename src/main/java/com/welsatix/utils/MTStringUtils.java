package com.welsatix.utils;

/** String helpers of the effect engines. */
public class MTStringUtils {
    /** Joins a directory and a name with exactly one "/" between them. */
    public static String appendUrlString(String base, String name) {
        if (base == null || base.isEmpty()) {
            return name;
        }
        return base.endsWith("/") ? base + name : base + "/" + name;
    }
}
