package com.eldelia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.eldelia.dc.batman.unlimited.free.android.googleplay";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googlefree";
    public static final int VERSION_CODE = 89;
    public static final String VERSION_NAME = "2.1.2";
}
