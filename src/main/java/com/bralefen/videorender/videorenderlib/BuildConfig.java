package com.bralefen.videorender.videorenderlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bralefen.videorender.videorenderlib";
    public static final String BUILD_TYPE = "release";
}
