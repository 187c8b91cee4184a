package com.bralefen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentavex.hualian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liveChannel";
  public static final int VERSION_CODE = 1010121012;
  public static final String VERSION_NAME = "1.11.21.12";
  public static final boolean FLAG_G = false;
  public static final boolean FLAG_H = false;
  public static final String EXTRA_SUFFIX = "";
  public static final String PROVIDER_AUTHORITY = "com.fentavex.hualian.contentprovider";
  public static final boolean FLAG_K = true;
  public static final boolean FLAG_L = false;
  public static final boolean FLAG_M = false;
  public static final boolean FLAG_N = false;
  public static final boolean FLAG_O = false;
  public static final boolean FLAG_P = true;
  public static final boolean FLAG_Q = false;
  public static final String MESSAGE_TYPE = "MESSAGE";
  public static final boolean FLAG_S = true;
  public static final boolean FLAG_T = true;
  public static final boolean FLAG_U = false;
  public static final String CHANNEL_FILTER = "all";
  public static final boolean FLAG_W = false;
  public static final boolean FLAG_X = true;
  public static final boolean FLAG_Y = true;
}
