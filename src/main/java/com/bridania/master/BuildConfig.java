package com.bridania.master;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.bridania.master";

  public static final String LIBRARY_PACKAGE_NAME = "com.bridania.master";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "festapp";

  public static final String CORE_VERSION = "21.1.0";

  public static final int VERSION_CODE = -1;

  public static final String VERSION_NAME = "1.0.0";
}
