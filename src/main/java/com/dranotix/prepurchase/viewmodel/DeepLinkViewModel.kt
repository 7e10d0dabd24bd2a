package com.dranotix.prepurchase.viewmodel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.internal.prePurchaseDataStore
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener

/**
 * The deep-link screen's state: the screen opens on an artist, a venue or a path of the website.
 */
class DeepLinkViewModel : DiscoveryViewModel() {

    override fun onLoad(
        configuration: TMPrePurchaseWebsiteConfiguration,
        navigationListener: TMPrePurchaseNavigationListener?,
        webAnalyticsListener: TMPrePurchaseWebAnalyticsListener?,
        userAnalyticsListener: TMPrePurchaseUserAnalyticsListener?,
        favoritesListener: TMPrePurchaseFavoritesListener?,
        shareListener: TMPrePurchaseSharingListener?,
        discoveryAPI: TMDiscoveryAPI,
        countrySelectorListener: TMPrePurchaseCountrySelectorListener?,
        authentication: TMAuthentication?
    ) {
        super.onLoad(configuration, navigationListener, webAnalyticsListener, userAnalyticsListener, favoritesListener,
            shareListener, discoveryAPI, countrySelectorListener, authentication)
        PrePurchaseSDK.launchingNonDiscoveryHomeScreen =
            configuration.abstractEntity != null || !configuration.deepLinkPath.isNullOrEmpty()
    }

    suspend fun updateNewFeatureInteractedPreferences(key: Preferences.Key<Boolean>, value: Boolean) {
        requireNotNull(PrePurchaseSDK.context).prePurchaseDataStore.edit { it[key] = value }
    }
}
