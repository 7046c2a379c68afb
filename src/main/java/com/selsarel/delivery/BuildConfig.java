package com.selsarel.delivery;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.starquik.delivery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.19";
  public static final String DB = "starquik";
  public static final String IP_ADDRESS = "203.0.113.10";
  public static final String PORT = "8069";
}
