package com.dranotix.prepurchase.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.databinding.FragmentDiscoveryWebViewBinding
import com.google.android.material.appbar.AppBarLayout

/**
 * A results page's title: its search query, else its last path segment in words.
 */
fun extractTitle(url: String): String {
    val uri = Uri.parse(url)
    return uri.getQueryParameter("q") ?: uri.lastPathSegment.orEmpty().replace('-', ' ')
        .split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
}

/** A sign-in page of the vendor's identity service. */
fun String.isIdentity(): Boolean = contains("/identity/")

fun isIntentAvailable(packageManager: PackageManager, intent: Intent): Boolean =
    packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()

/** Markets outside North America, which get no location updates. */
fun TMMarketDomain.isInternational(): Boolean = this != TMMarketDomain.US && this != TMMarketDomain.CA

/**
 * Whether the hero scrolls away with the page (an artist or venue) or stays collapsed.
 */
fun FragmentDiscoveryWebViewBinding.setScrollBehavior(scroll: Boolean) {
    val params = collapsingHero.root.layoutParams as AppBarLayout.LayoutParams
    params.scrollFlags = if (scroll) {
        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
    } else {
        0
    }
    collapsingHero.root.layoutParams = params
}

/** A maximum width in pixels; 0 lifts the limit. */
fun updateMaxWidth(view: TextView, maxWidth: Int) {
    view.maxWidth = if (maxWidth > 0) maxWidth else Int.MAX_VALUE
}

fun updateVisibility(view: View, visibility: Int) {
    view.visibility = visibility
}
