// Stand-in for the ticket vendor's discovery API (not available here): what the discovery pages' addresses say.
package com.dranotix.discoveryapi.utils

import com.dranotix.discoveryapi.enums.TMMarketDomain

fun String?.toTMMarketDomain(): TMMarketDomain? =
    TMMarketDomain.values().firstOrNull { it.name.equals(this?.substringAfterLast('-')?.substringAfterLast('_'), true) }

fun String.isAttraction(): Boolean = contains("/artist/")

fun String.isVenue(): Boolean = contains("/venue/")

fun String.isEvent(): Boolean = contains("/event/")

fun String.isReview(): Boolean = contains("/review")

fun isSearch(url: String): Boolean = url.contains("/search")

/** A tab of the page, which the page switches itself. */
fun String.isReactTab(): Boolean = contains("tab=")

/** What follows the segment in the path, up to the next "/" or the query; null without the segment. */
fun String.getPathValue(segment: String): String? =
    if (contains(segment)) substringAfter(segment).substringBefore('?').substringBefore('/') else null

/** The id at the end of an address or of a "name-id" path value. */
fun String.extractIDFromParameterURL(): String = substringBefore('?').trimEnd('/').substringAfterLast('/').substringAfterLast('-')
