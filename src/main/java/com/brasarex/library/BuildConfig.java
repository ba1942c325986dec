package com.brasarex.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final long TIMESTAMP = 1575389319204L;
  public static final boolean LOGS_ACTIVATED = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brasarex.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "coreDevTablet";

  @Deprecated
  public static final String APPLICATION_ID = "com.brasarex.library";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR_core = "coreDev";
  public static final String FLAVOR_screens = "tablet";
}
