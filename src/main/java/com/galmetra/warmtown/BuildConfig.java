package com.galmetra.warmtown;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmetra.warmtown";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
  public static final String PLACEHOLDER_1 = "";
  public static final String PLACEHOLDER_2 = "";
  public static final String PLACEHOLDER_3 = "";
  public static final String PLACEHOLDER_4 = "";
  public static final String PLACEHOLDER_5 = "";
  public static final String ANALYTICS_APP_KEY = "YOUR_ANALYTICS_APP_KEY";
  public static final String PLACEHOLDER_6 = "";
  public static final String PLACEHOLDER_7 = "";
}
