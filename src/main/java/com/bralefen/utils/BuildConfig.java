package com.bralefen.utils;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralefen.utils";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1010121012;
  public static final String VERSION_NAME = "1.11.21.12";
    public static final boolean ENABLED = true;
}
