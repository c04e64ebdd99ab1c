package com.prilano.argus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prilano.npd.appzone";
    public static final String BUILD_TYPE = "prod";
    public static final String FLAVOR = "rogers";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "1.0.30.0";
}
