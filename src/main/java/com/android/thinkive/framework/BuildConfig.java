package com.android.thinkive.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.android.thinkive.framework";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FRAMWORK_ARCHIVESBASENAME = "jalvirex-framework";
  public static final String FRAMWORK_BUILD_TIME = "2023-11-22 13:55:43";
  public static final long FRAMWORK_BUILD_TIME_MILLIS = 1700632543600L;
  public static final int FRAMWORK_VERSION_CODE = 17912;
  public static final String FRAMWORK_VERSION = "tkvolley-1.7.9-rc34.8";
}
