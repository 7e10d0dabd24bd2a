package com.dranotix.prepurchase.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.data.DiscoveryWebPageLoads

/**
 * The SDK's state shared by its screens: the market browsed, the location to push to the home
 * page, and the listener the host app hands locations to.
 */
@SuppressLint("StaticFieldLeak")
object PrePurchaseSDK {

    /** The application context, set by the screens. */
    var context: Context? = null

    var currentMarketDomain: TMMarketDomain = TMMarketDomain.US
    var currentLocationPayload: String? = null
    var pageLoadCount: Int = 0
    var pageLoadCountLimit: DiscoveryWebPageLoads = DiscoveryWebPageLoads.DEFAULT
    var isDiscoveryHomeScreen: Boolean = false

    /** True while the screen was opened on an artist, a venue or a deep link rather than the home page. */
    var launchingNonDiscoveryHomeScreen: Boolean = false
        internal set

    /** Where the host app hands the device location. */
    var locationlistener: LocationUpdate? = null
        private set

    fun registerLocationListener(listener: LocationUpdate) {
        locationlistener = listener
    }

    /** Whether the host is the vendor's own app. */
    fun checkIfTmApp(context: Context): Boolean = context.packageName.startsWith("com.dranotix.")

    /**
     * Releases what the closed screen left: its location listener and pending location.
     */
    fun destroyPrePurchase() {
        locationlistener = null
        currentLocationPayload = null
        pageLoadCount = 0
        pageLoadCountLimit = DiscoveryWebPageLoads.DEFAULT
        isDiscoveryHomeScreen = false
        launchingNonDiscoveryHomeScreen = false
    }
}
