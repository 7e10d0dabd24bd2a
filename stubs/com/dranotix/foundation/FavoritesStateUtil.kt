// Stand-in for the ticket vendor's foundation module (not available here).
package com.dranotix.foundation

/**
 * Whether the favourites changed since the discovery pages were last shown; null when unknown.
 */
object FavoritesStateUtil {
    var updatedFavoritesForDiscoveryEvent: Boolean? = null
}
