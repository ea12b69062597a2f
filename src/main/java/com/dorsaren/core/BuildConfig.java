package com.dorsaren.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dorsaren.core";
  public static final String BUILD_TYPE = "release";
  public static final Boolean IS_RC = Boolean.valueOf("false");
  public static final String DEFAULT_SCRIPT_URL = "https://cdn.teleport.media/abtest/teleport.for.android.js";
  public static final String SDK_VERSION_NAME = "0.8.4";
  public static final int USE_FAKE_P2P_FOR_ANDROID = 0;
}
