package com.dranotix.prepurchase.internal

/**
 * The part of a location that picks the market.
 */
data class LocationMarketModel(val countryCode: String, val latitude: Double?, val longitude: Double?)
