package com.dranotix.prepurchase.base

import android.os.Parcelable
import androidx.annotation.ColorInt
import kotlinx.parcelize.Parcelize

/**
 * A page outside the discovery website, shown in the SDK's own web view.
 */
@Parcelize
data class ExternalWebParams(val url: String, val brandName: String?, @ColorInt val brandColor: Int) : Parcelable
