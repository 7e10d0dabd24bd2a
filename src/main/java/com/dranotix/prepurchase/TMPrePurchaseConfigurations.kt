package com.dranotix.prepurchase

import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import kotlinx.parcelize.Parcelize

/**
 * The SDK's set-up: the discovery API key and the host's branding.
 */
@Parcelize
data class TMPrePurchase(
    val discoveryAPIKey: String,
    @ColorInt val brandColor: Int?,
    @DrawableRes val brandToolBarActionIcon: Int?
) : Parcelable

/**
 * What the discovery website shows: its market, the host's name, the artist or venue to open (or a
 * deep-link path), whether sharing is offered, and the signed-in member.
 */
@Parcelize
data class TMPrePurchaseWebsiteConfiguration(
    val hostType: TMMarketDomain,
    val brandName: String?,
    val abstractEntity: DiscoveryAbstractEntity?,
    val showShareToolbarButton: Boolean,
    val memberInfo: MemberInfo?,
    val deepLinkPath: String?
) : Parcelable {

    @Parcelize
    data class MemberInfo(val accessToken: String?, val hmacId: String?) : Parcelable
}

@Parcelize
data class TMPrePurchaseCountryConfiguration(val isCountrySelectorEnabled: Boolean) : Parcelable
