package com.zalvira.music.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalvira.music.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mmqNormalabiAppChina";
  public static final String FLAVOR_abi = "normalabi";
  public static final String FLAVOR_product = "app";
  public static final String ProductName = "APP";
  public static final String FLAVOR_channel = "china";
  public static final String FLAVOR_feature = "mmq";
}
