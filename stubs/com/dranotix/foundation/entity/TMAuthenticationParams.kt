// Stand-in for the ticket vendor's foundation module (not available here).
package com.dranotix.foundation.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * How the app signs in to the ticket vendor: the market it signs in for.
 */
@Parcelize
data class TMAuthenticationParams(val localeString: String?) : Parcelable
