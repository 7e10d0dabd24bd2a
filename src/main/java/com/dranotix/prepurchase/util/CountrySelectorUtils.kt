/*
 * Keeps the country selector's configuration in a process-wide field and maps each market to its
 * flag drawable.
 */
package com.dranotix.prepurchase.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration

/**
 * The country selector's set-up and its flags.
 */
object CountrySelectorUtils {

    /**
     * Null until something sets it; every screen shares this one value because the object is a
     * singleton.
     */
    var countrySelectorConfiguration: TMPrePurchaseCountryConfiguration? = null

    fun getCountryFlag(market: TMMarketDomain, context: Context): Drawable? =
        ContextCompat.getDrawable(context, flag(market))

    /**
     * The when lists every market and has no else branch. Adding a TMMarketDomain value therefore
     * stops this from compiling until that value is given a flag.
     */
    private fun flag(market: TMMarketDomain): Int = when (market) {
        TMMarketDomain.US -> R.drawable.flag_us
        TMMarketDomain.CA -> R.drawable.flag_ca
        TMMarketDomain.GB -> R.drawable.flag_gb
        TMMarketDomain.IE -> R.drawable.flag_ie
        TMMarketDomain.AU -> R.drawable.flag_au
        TMMarketDomain.NZ -> R.drawable.flag_nz
        TMMarketDomain.MX -> R.drawable.flag_mx
    }
}
