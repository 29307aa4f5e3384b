package com.dordator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dordator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wan";
  public static final int VERSION_CODE = 202207221;
  public static final String VERSION_NAME = "2.0.40";
}
