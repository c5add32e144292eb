package jalvirex.websdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvirex.mobile.account_cjcl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "生产";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "3.2.1";
  public static final String OPEN_URL = "https://open.broker.example/ac/web/mxt/index.html";
}
