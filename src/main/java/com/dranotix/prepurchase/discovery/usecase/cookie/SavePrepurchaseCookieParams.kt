package com.dranotix.prepurchase.discovery.usecase.cookie

import com.dranotix.discoveryapi.enums.TMMarketDomain

/**
 * The signed-in member's cookies for the market's discovery website.
 */
data class SavePrepurchaseCookieParams(val market: TMMarketDomain, val accessToken: String, val hmacId: String)
