package com.vivo.cardapk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.vivo.cardapk";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.3";
    // Fields from build type: debug
    public static final String BUILD_GIT_COMMIT = "2513b3d";
    public static final String BUILD_TIME = "2020-11-25 21:19:10";
}
