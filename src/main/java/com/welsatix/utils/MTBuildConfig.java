package com.welsatix.utils;

/** Whether the effect engines are a debug build (they show their checks' reasons then). */
public class MTBuildConfig {
    public static final boolean DEBUG = false;
}
