package com.dranotix.prepurchase.viewmodel

import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration

/**
 * The discovery screen's state. Loading it browses the current market, which opens its home page.
 */
class PrePurchaseViewModel : DiscoveryViewModel() {

    override fun onLoaded(configuration: TMPrePurchaseWebsiteConfiguration) {
        updateBrowsingMarket(PrePurchaseSDK.currentMarketDomain)
    }
}
