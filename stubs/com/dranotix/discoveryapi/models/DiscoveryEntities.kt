// Stand-in for the ticket vendor's discovery API (not available here): its entities, as the stand-in server sends them.
package com.dranotix.discoveryapi.models

import android.os.Parcelable

import com.dranotix.discoveryapi.enums.TMMarketDomain

import kotlinx.parcelize.Parcelize

/**
 * An artist or a venue: discoveryID is the vendor's id, hostID the id its pages use.
 */
abstract class DiscoveryAbstractEntity : Parcelable {
    abstract val name: String?
    abstract val hostID: String?
    abstract val discoveryID: String
    abstract val tmMarketDomain: TMMarketDomain?
}

@Parcelize
data class ImageMetadata(val url: String?) : Parcelable

@Parcelize
data class DiscoveryAttraction(
    override val name: String?,
    override val hostID: String,
    override val discoveryID: String,
    override val tmMarketDomain: TMMarketDomain?,
    val prismicImage: String?,
    val imageMetadataList: List<ImageMetadata>?
) : DiscoveryAbstractEntity()

@Parcelize
data class DiscoveryVenue(
    override val name: String?,
    override val hostID: String,
    override val discoveryID: String,
    override val tmMarketDomain: TMMarketDomain?,
    val imageMetadataList: List<ImageMetadata>?
) : DiscoveryAbstractEntity()
