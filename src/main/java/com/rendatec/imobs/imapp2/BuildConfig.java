package com.rendatec.imobs.imapp2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rendatec.imobs.imapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Indus";
  public static final int VERSION_CODE = 264;
  public static final String VERSION_NAME = "3.0.260";
  public static final String support_url = "https://app.example/support/";
}
