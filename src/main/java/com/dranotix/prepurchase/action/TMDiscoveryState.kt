/*
 * Defines a plain enum of discovery states with no fields or methods, so each value carries
 * meaning only where callers compare against it or branch on it.
 */
package com.dranotix.prepurchase.action

enum class TMDiscoveryState {
    FavoriteSelected,
    AlreadyAFavorite,
    AddingToFavorites,
    AddedToFavorites,
    NotAFavorite,
    BrowsingDiscovery,
    BrowsingArtistDetailsPage,
    BrowsingVenueDetailsPage,
    ReviewPage,
    ReviewPageSuccess,
    UpdateTitle,
    ExternalURL,
    ToolbarVisibility,
    MenuVisibility,
    PageStarted,
    InterceptUrl,
    PageFinished,
    WebError,
    GetCurrentLocation,
    OpenLocationSelector,
    LoginRequested,
    SignOut,
    BrowsingSearch,
    BrowsingResults,
    DoNothing
}
