// Stand-in for the ticket vendor's Google Analytics module (not available here): the hits are logged, none is sent.
package com.dranotix.analytics.google

import android.util.Log

enum class Event { PREPURCHASE }

enum class ScreenName { HOME_PAGE, ARTIST_PAGE, VENUE_PAGE }

/**
 * A screen hit; each screen names it with the parameters it has.
 */
data class GoogleAnalyticsConfiguration(
    val gaId: String? = null,
    val appInstallerId: String? = null,
    val appVersion: String? = null,
    val appInstallerID: String? = null,
    val appName: String? = null,
    val appID: String? = null,
    val screenName: ScreenName,
    val event: Event,
    val attractionId: String? = null,
    val attractionID: String? = null,
    val venueId: String? = null,
    val loginStatus: String? = null
)

class GoogleAnalyticsTracker {
    fun trackData(config: GoogleAnalyticsConfiguration, onSuccess: () -> Unit, onFailure: () -> Unit) {
        Log.d("GoogleAnalytics", config.toString())
        onSuccess()
    }
}
