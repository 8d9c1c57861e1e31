package tech.wellera.shieldingtester.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tech.wellera.shieldingtester.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shieldTest";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.3.3";
}
