package com.dalvevio.liveguo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvevio.liveguo";
  public static final String BUILD_TYPE = "product";
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
  public static final String ENV_NAME = "prod";
  public static final boolean IS_DEBUG = false;
}
