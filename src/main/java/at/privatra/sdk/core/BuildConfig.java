package at.privatra.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "at.privatra.sdk.core";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_RELEASE_BUILD = true;
}
