package com.dranotix.prepurchase.data

/**
 * The discovery paths the SDK opens itself (res/raw/supported_urls); other links leave the website.
 */
class ArraySupportedUrl(val supportedUrls: List<String>?)

/**
 * How many pages load before a pending location is pushed to the home page.
 */
enum class DiscoveryWebPageLoads(val count: Int) {
    DEFAULT(1),
    SIGNED_IN(2)
}

data class EventDetail(val eventId: String, val country: String)

/**
 * A device location, as the host app hands it on.
 */
data class Location(val latitude: Double, val longitude: Double, val countryCode: String?)
