package com.soldenor.aconexmobileandroid;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.soldenor.aconexmobileandroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 247;
  public static final String VERSION_NAME = "3.5.0";
  public static final String HEAP_ID = "YOUR_HEAP_APP_ID";
  public static final boolean ENTERPRISE = false;
  public static final Date BUILD_TIME = new Date(1625490985546L);
}
