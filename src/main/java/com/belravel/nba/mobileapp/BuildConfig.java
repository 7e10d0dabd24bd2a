package com.belravel.nba.mobileapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belravel.nfl.giants";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "nfl_nyg";
    public static final int VERSION_CODE = 1776352;
    public static final String VERSION_NAME = "3.5.2";
    public static final boolean ENABLE_CRASHLYTICS = false;
    public static final boolean ENABLE_TEST_ENVIRONMENT = false;
    public static final boolean ENABLE_TEST_NOTIFICATION = false;
}
