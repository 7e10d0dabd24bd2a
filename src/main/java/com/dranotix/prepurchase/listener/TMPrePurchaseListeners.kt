package com.dranotix.prepurchase.listener

import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.foundation.UnifiedAnalyticsListener

/**
 * The country drop-down's choices.
 */
interface TMPrePurchaseDropDownClickListener {
    fun onMenuItemClicked(item: TMMarketDomain)
    fun onMenuDismissed()
}

/**
 * Tells the host app about the country picker and market changes.
 */
interface TMPrePurchaseCountrySelectorListener {
    fun onMarketChange(market: TMMarketDomain)
    fun onCountryPickerOpened()
    fun onCountryPickerClosed()
    fun onCountryPickerDialogDismissed()
}

/**
 * Tells the host app whether the discovery home shows, so it can offer its drawer there.
 */
interface TMPrePurchaseDrawerHandlerListener {
    fun isBrowsingHome(isHome: Boolean)
}

/**
 * Tells the host app when the user leaves the discovery pages.
 */
interface TMPrePurchaseNavigationListener {
    fun onPrePurchaseClosed()
    fun onPrePurchaseBackPressed()
}

interface TMPrePurchaseUserAnalyticsListener {
    fun openURLNotSupported(url: String)
}

interface TMPrePurchaseSharingListener {
    fun onShare(url: String)
}

interface TMPrePurchaseFavoritesListener {
    fun onFavoriteChanged(url: String, isFavorite: Boolean)
}

/**
 * Hears the discovery pages' analytics: page views, actions, carts and purchases.
 */
interface TMPrePurchaseWebAnalyticsListener : UnifiedAnalyticsListener
