package com.brasarex.girbau;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brasarex.girbau";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "coreDevTabletAppMain";
  public static final int VERSION_CODE = 30612;
  public static final String VERSION_NAME = "2.6.12";
  public static final String FLAVOR_core = "coreDev";
  public static final String FLAVOR_screens = "tablet";
  public static final String FLAVOR_appVariant = "appMain";
}
