package org.elvilor.webrtc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.elvilor.webrtc";
  public static final String BUILD_TYPE = "release";
}
