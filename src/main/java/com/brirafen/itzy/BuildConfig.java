package com.brirafen.itzy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirafen.lightstick.itzy_v2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202410241;
  public static final String VERSION_NAME = "1.2.4";
}
