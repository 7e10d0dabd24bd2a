package com.belravel.common.android.util.config;

/**
 * Configuration shared by the maker's apps: the feed server's base URL and the id of the URL the
 * user is on, for analytics.
 */
public class BaseConfig {

    protected static String BASE_URL = "";
    public static String CURRENT_URL_ID = "";
    public static String RESOURCE_VERSION = "1";

    public static String getBaseUrl(String overrideLeague) {
        return BASE_URL;
    }
}
