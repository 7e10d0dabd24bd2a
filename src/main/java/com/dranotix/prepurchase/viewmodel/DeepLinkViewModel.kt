package com.dranotix.prepurchase.viewmodel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration

/**
 * The deep-link screen's state: the screen opens on an artist, a venue or a path of the website.
 */
class DeepLinkViewModel : DiscoveryViewModel() {

    override fun onLoaded(configuration: TMPrePurchaseWebsiteConfiguration) {
        PrePurchaseSDK.launchingNonDiscoveryHomeScreen =
            configuration.abstractEntity != null || !configuration.deepLinkPath.isNullOrEmpty()
    }

    suspend fun updateNewFeatureInteractedPreferences(key: Preferences.Key<Boolean>, value: Boolean) {
        dataStore.edit { it[key] = value }
    }
}
