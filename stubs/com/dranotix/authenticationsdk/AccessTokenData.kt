// Stand-in for the ticket vendor's authentication SDK (not available here): a plain sign-in.
package com.dranotix.authenticationsdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * What a sign-in gives back.
 */
@Parcelize
data class AccessTokenData(val accessToken: String? = null) : Parcelable
