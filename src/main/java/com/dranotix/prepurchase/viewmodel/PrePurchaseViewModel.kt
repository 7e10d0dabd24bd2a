package com.dranotix.prepurchase.viewmodel

import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener

/**
 * The discovery screen's state. Loading it browses the current market, which opens its home page.
 */
class PrePurchaseViewModel : DiscoveryViewModel() {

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
        updateBrowsingMarket(PrePurchaseSDK.currentMarketDomain)
    }
}
