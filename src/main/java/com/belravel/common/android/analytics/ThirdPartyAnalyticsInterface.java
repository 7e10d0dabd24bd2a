package com.belravel.common.android.analytics;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

/**
 * What an app hands to its third-party analytics: location, media tracking, events, and consent
 * changes.
 */
public interface ThirdPartyAnalyticsInterface {

    void setLocation(Location location);

    void startTrackingMediaItem(String mediaId, double durationInSeconds, String playSource, String key);

    void trackMediaEvent(String eventName, String videoViewKey, double watchedTimeInSeconds);

    void trackEvent(String eventName);

    void trackEventWithExtras(String eventName, ArrayList<String> extras);

    void updateThirdPartyAnalytics(Context context);
}
