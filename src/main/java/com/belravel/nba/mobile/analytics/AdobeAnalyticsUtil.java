package com.belravel.nba.mobile.analytics;

/**
 * Names the app uses with Adobe analytics.
 */
public class AdobeAnalyticsUtil {

    /**
     * The extra that carries the analytics id of what a screen shows.
     */
    public static final String EXTRA_ANALYTICS_ID = "Adobe analytics util extra analytics id";
}
