/*
 * Holds the state shared by the discovery screens and acts both as the web view's listener and as
 * the analytics bridge's target. onLoad must run first: it stores the host's listeners, the
 * discovery API and the authentication, then calls the subclass's onLoaded. Page loads and link
 * requests become TMDiscoveryState pairs on discoveryStateLiveData, and fetched artists and venues
 * are cached by id and posted on abstractEntityLiveData. Analytics arrive off the main thread and
 * are moved there first. PrePurchaseSDK.context must be set before any call that builds a host or
 * reads the DataStore.
 */
package com.dranotix.prepurchase.viewmodel

import android.content.Context
import android.webkit.CookieManager
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranotix.authenticationsdk.AccessTokenData
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.enums.DiscoveryAPIError
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import com.dranotix.discoveryapi.models.DiscoveryVenue
import com.dranotix.discoveryapi.utils.isAttraction
import com.dranotix.discoveryapi.utils.isReview
import com.dranotix.discoveryapi.utils.isSearch
import com.dranotix.discoveryapi.utils.isVenue
import com.dranotix.foundation.UnifiedAnalyticsListener
import com.dranotix.foundation.entity.cart.Cart
import com.dranotix.foundation.entity.cart.Product
import com.dranotix.foundation.entity.transaction.Transaction
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.action.TMAnalyticsState
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.analytics.UnifiedAnalyticsJsInterface
import com.dranotix.prepurchase.data.ArraySupportedUrl
import com.dranotix.prepurchase.data.EventDetail
import com.dranotix.prepurchase.data.Location
import com.dranotix.prepurchase.discovery.DiscoveryWebViewListener
import com.dranotix.prepurchase.discovery.usecase.cookie.SavePrepurchaseCookieParams
import com.dranotix.prepurchase.internal.mapper.UALPageViewMapper
import com.dranotix.prepurchase.internal.prePurchaseDataStore
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.Event
import com.google.gson.Gson
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The discovery screens' state: it turns the web view's page loads and links into
 * TMDiscoveryState events, fetches artists and venues, keeps the member's cookies, and hands the
 * pages' analytics, favourites and shares to the host app's listeners.
 */
abstract class DiscoveryViewModel : ViewModel(), DiscoveryWebViewListener, UnifiedAnalyticsListener {

    /**
     * Fed by onPageStateChanged, onPageComplete, shouldInterceptUrl and openEventDetails; each
     * posts a state together with the address it concerns.
     */
    val discoveryStateLiveData = MutableLiveData<Event<Pair<TMDiscoveryState, String>>>()
    val cookiesSetLiveData = MutableLiveData<Boolean>()
    /** The signed-in member's access token and hmac id. */
    val token = MutableLiveData<Pair<String, String>?>()
    val favoriteLiveData = MutableLiveData<Boolean>()
    val visibilityLiveData = MutableLiveData<Event<Pair<TMDiscoveryState, Boolean>>>()
    val openLoginLiveData = MutableLiveData<Event<Boolean>?>()
    val loadEventDetailLiveData = MutableLiveData<Event<EventDetail>?>()
    val webErrorLiveData = MutableLiveData<String>()
    /**
     * Not wrapped in Event, so a newly attached observer receives the last analytics pair again.
     */
    val webAnalyticsLiveData = MutableLiveData<Pair<TMAnalyticsState, Map<String, Any?>>>()
    val menuVisibilityLiveData = MutableLiveData<Boolean>()
    val locationJSONString = MutableLiveData<String>()
    val locationUpdateLiveData = MutableLiveData<Event<String>>()
    val countryMarket = MutableLiveData<TMMarketDomain?>()
    val searchLiveData = MutableLiveData<Unit>()
    val shareLiveData = MutableLiveData<String?>()
    val errorLiveData = MutableLiveData<Pair<Exception, DiscoveryAPIError>>()
    val abstractEntityLiveData = MutableLiveData<Event<DiscoveryAbstractEntity>>()
    val browsingMarket = MutableLiveData<TMMarketDomain>()

    var currentPage: TMDiscoveryState? = null
    var showFavoritesState = false
    var discoveryAbstractData: DiscoveryAbstractEntity? = null
        private set
    val javascriptInterfaceName = "UnifiedAnalytics"

    /**
     * Path prefixes, relative to the market host, that shouldInterceptUrl routes to InterceptUrl.
     * The list stays empty until didSetSupportedUrls runs, so until then no link on the site is
     * intercepted.
     */
    private var supportedUrls: List<String> = emptyList()
    /**
     * Filled by fetch and keyed by the requested id. A later fetch of the same id replaces the
     * entry, and nothing here removes entries.
     */
    private val entities = HashMap<String, DiscoveryAbstractEntity>()
    private var discoveryAPI: TMDiscoveryAPI? = null
    private var navigationListener: TMPrePurchaseNavigationListener? = null
    private var webAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null
    private var userAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    private var favoritesListener: TMPrePurchaseFavoritesListener? = null
    private var shareListener: TMPrePurchaseSharingListener? = null
    private var countrySelectorListener: TMPrePurchaseCountrySelectorListener? = null
    private var authentication: TMAuthentication? = null
    /** The page shown last, which favourites and shares name. */
    private var pageUrl: String? = null
    /**
     * The latest location JSON, from postLocationJSON or onDidUpdateLocation; it stays null until
     * one of them runs.
     */
    private var lastLocation: String? = null

    fun onLoad(
        configuration: TMPrePurchaseWebsiteConfiguration,
        navigationListener: TMPrePurchaseNavigationListener?,
        webAnalyticsListener: TMPrePurchaseWebAnalyticsListener?,
        userAnalyticsListener: TMPrePurchaseUserAnalyticsListener?,
        favoritesListener: TMPrePurchaseFavoritesListener?,
        shareListener: TMPrePurchaseSharingListener?,
        discoveryAPI: TMDiscoveryAPI,
        countrySelectorListener: TMPrePurchaseCountrySelectorListener?,
        authentication: TMAuthentication?
    ) {
        this.navigationListener = navigationListener
        this.webAnalyticsListener = webAnalyticsListener
        this.userAnalyticsListener = userAnalyticsListener
        this.favoritesListener = favoritesListener
        this.shareListener = shareListener
        this.discoveryAPI = discoveryAPI
        this.countrySelectorListener = countrySelectorListener
        this.authentication = authentication
        // onLoaded runs after every field above is set, so a subclass can rely on them.
        onLoaded(configuration)
    }

    /** What each screen does once it is loaded with its configuration. */
    protected abstract fun onLoaded(configuration: TMPrePurchaseWebsiteConfiguration)

    /** The market's discovery website, without a trailing "/". */
    fun getDiscoveryHost(market: TMMarketDomain?): String =
        requireNotNull(PrePurchaseSDK.context).getString(R.string.tm_discovery_url) +
            (market ?: PrePurchaseSDK.currentMarketDomain).name.lowercase(Locale.ROOT)

    /** Browses the market once the caller's own changes are made. */
    fun updateBrowsingMarket(market: TMMarketDomain) {
        // postValue lets callers on any thread use this. The value reaches observers later on the
        // main thread, and of several quick calls only the last is delivered.
        browsingMarket.postValue(market)
    }

    fun didSetSupportedUrls(urls: ArraySupportedUrl?) {
        // A null holder and a null list both leave an empty list, which turns off interception of
        // links on the site.
        supportedUrls = urls?.supportedUrls.orEmpty()
    }

    fun onLoginSuccess(data: AccessTokenData) {
        // Only the access token comes from sign-in, so the hmac id is stored as an empty string; a
        // null token also becomes an empty string.
        token.value = Pair(data.accessToken.orEmpty(), "")
    }

    /** Signs the member in to the market's website. */
    fun saveOAuthCookies(params: SavePrepurchaseCookieParams) {
        // The cookies go to the chosen market's host. For GB, for example, that host is the
        // tm_discovery_url string followed by "gb".
        val host = getDiscoveryHost(params.market)
        CookieManager.getInstance().apply {
            setCookie(host, "access_token=${params.accessToken}")
            setCookie(host, "hmac_id=${params.hmacId}")
            // flush writes both cookies to storage now instead of waiting for CookieManager's own
            // sync.
            flush()
        }
        cookiesSetLiveData.value = true
    }

    /** The website asks for the member: the token known, else the sign-in screen. */
    fun getOAuth() {
        val known = token.value
        if (known != null) {
            // Setting the same pair again makes every token observer run again with it.
            token.value = known
        } else {
            // With no token known, the screen is asked once to open sign-in; onLoginSuccess fills
            // token afterwards.
            openLoginLiveData.value = Event(true)
        }
    }

    fun onPageStarted(url: URL) {
        Timber.i("Discovery page started: $url")
    }

    /** What the loaded page is: home, an artist, a venue, results or a review. */
    fun onPageComplete(url: URL) {
        val address = url.toString()
        // The address is recorded before any state is chosen, so even a page that maps to no state
        // becomes pageUrl.
        pageUrl = address
        // The checks run in order and the first match wins: an address that is both a review and
        // an attraction is reported as a review.
        val state = when {
            address.isReview() -> TMDiscoveryState.ReviewPageSuccess
            address.isAttraction() -> TMDiscoveryState.BrowsingArtistDetailsPage
            address.isVenue() -> TMDiscoveryState.BrowsingVenueDetailsPage
            isSearch(address) -> TMDiscoveryState.BrowsingResults
            // Home is matched on the exact host once trailing slashes are trimmed. "host/" and
            // "host" match, while "host/?x" does not; any address that fits no check posts
            // nothing.
            address.trimEnd('/') == getDiscoveryHost(PrePurchaseSDK.currentMarketDomain) -> TMDiscoveryState.BrowsingDiscovery
            else -> return
        }
        discoveryStateLiveData.value = Event(state to address)
    }

    /** Answers the page with the last location known. */
    fun onRequestCurrentLocation() {
        // If no location is known yet, the request gets no answer.
        lastLocation?.let { locationJSONString.value = it }
    }

    fun onRequestNativeLocationSelector() {
        countrySelectorListener?.onCountryPickerOpened()
    }

    /** An event's tickets are bought on its page, outside the discovery pages. */
    fun openEventDetails(eventDetail: EventDetail) {
        // An unknown country name yields null, and getDiscoveryHost then falls back to the current
        // market. For example, country "GB" and event id "123" give the gb host followed by
        // "/event/123".
        val market = TMMarketDomain.values().firstOrNull { it.name == eventDetail.country }
        discoveryStateLiveData.value = Event(TMDiscoveryState.ExternalURL to "${getDiscoveryHost(market)}/event/${eventDetail.eventId}")
    }

    fun onError(url: String, error: String) {
        Timber.w("Discovery page $url failed: $error")
    }

    fun onViewPage(data: Map<String, Any?>) {
        webAnalyticsListener?.didViewPage(data)
    }

    fun didPerformAction(data: Map<String, Any?>, context: Context) {
        webAnalyticsListener?.didPerformActionWith(data)
    }

    fun onDidUpdateLocation(location: String) {
        // Kept for the next onRequestCurrentLocation; unlike postLocationJSON, this posts nothing.
        lastLocation = location
    }

    fun updateMenuVibility(isVisible: Boolean) {
        menuVisibilityLiveData.value = isVisible
    }

    /**
     * Returns null for any id that has not been fetched successfully.
     */
    fun getAbstractEntity(id: String): DiscoveryAbstractEntity? = entities[id]

    fun updateCurrentAbstractEntity(entity: DiscoveryAbstractEntity?) {
        // A null entity posts nothing.
        entity?.let { abstractEntityLiveData.value = Event(it) }
    }

    suspend fun fetchAttractionData(id: String) = fetch(id) { it.getAttraction(id) }

    suspend fun fetchVenueData(id: String) = fetch(id) { it.getVenue(id) }

    /**
     * Both fetchers share this path. A missing API (onLoad not yet run) and a null result both
     * post an EntityDetails error naming the id, while a result is cached and posted. It sets
     * LiveData values directly, so it must run on the main thread.
     */
    private suspend fun fetch(id: String, get: suspend (TMDiscoveryAPI) -> DiscoveryAbstractEntity?) {
        val entity = discoveryAPI?.let { get(it) }
        if (entity == null) {
            errorLiveData.value = Pair(Exception("No details for $id"), DiscoveryAPIError.EntityDetails)
        } else {
            entities[id] = entity
            abstractEntityLiveData.value = Event(entity)
        }
    }

    fun setAbstractEntity(entity: DiscoveryAbstractEntity) {
        // This value is separate from the fetched cache, and getVenueImgSrcURL reads only this
        // value.
        discoveryAbstractData = entity
    }

    /**
     * Returns null unless the entity set by setAbstractEntity is a venue with at least one image;
     * in that case the first image's url is used.
     */
    fun getVenueImgSrcURL(context: Context): String? =
        (discoveryAbstractData as? DiscoveryVenue)?.imageMetadataList?.firstOrNull()?.url

    /**
     * A key that was never written reads as false, so a feature counts as new until
     * setNewFeatureInteracted runs.
     */
    fun isNewFeatureInteracted(key: Preferences.Key<Boolean>): Flow<Boolean> =
        dataStore.data.map { it[key] ?: false }

    suspend fun setNewFeatureInteracted(key: Preferences.Key<Boolean>) {
        dataStore.edit { it[key] = true }
    }

    /** The SDK's stored flags. */
    protected val dataStore get() = requireNotNull(PrePurchaseSDK.context).prePurchaseDataStore

    fun onFavoriteMenuItemClicked() {
        // The state starts false and flips on each tap, so the first tap reports a favourite. With
        // no page shown yet, the listener receives an empty url.
        showFavoritesState = !showFavoritesState
        favoritesListener?.onFavoriteChanged(pageUrl.orEmpty(), showFavoritesState)
        favoriteLiveData.value = showFavoritesState
    }

    fun onShareMenuItemClicked() {
        // Until a page has completed, pageUrl is null and a tap does nothing.
        pageUrl?.let {
            shareListener?.onShare(it)
            shareLiveData.value = it
        }
    }

    /** The host app's location, as JSON, for the market and the home page. */
    fun postLocationJSON(location: Location) {
        // Gson writes the fields by name, as in
        // {"latitude":1.5,"longitude":2.0,"countryCode":"GB"}. With Gson's default settings a null
        // countryCode is left out.
        val json = Gson().toJson(location)
        lastLocation = json
        // postValue lets the host call this from any thread.
        locationJSONString.postValue(json)
    }

    /**
     * Each call builds a new bridge object that holds this view model and a fresh mapper.
     */
    fun getDiscoveryJSInterface(): Any = UnifiedAnalyticsJsInterface(this, UALPageViewMapper())

    override fun onPageStateChanged(state: TMDiscoveryState, url: String) {
        // The web view's client calls this for both page start and page finish.
        discoveryStateLiveData.value = Event(state to url)
    }

    /** Links off the website leave it; the supported paths are opened by the screen itself. */
    override fun shouldInterceptUrl(url: String): Boolean {
        // Take host H and the supported prefix "artist". "H/artist/1" becomes InterceptUrl,
        // "H/help" returns false and loads in place, and any address not under H becomes
        // ExternalURL. Returning true stops the web view from loading the address.
        val host = getDiscoveryHost(PrePurchaseSDK.currentMarketDomain)
        val state = when {
            // H itself, with or without a trailing slash, counts as on the site, but H followed by
            // text with no slash does not.
            url.trimEnd('/') != host && !url.startsWith("$host/") -> TMDiscoveryState.ExternalURL
            supportedUrls.any { url.substringAfter("$host/").startsWith(it) } -> TMDiscoveryState.InterceptUrl
            else -> return false
        }
        discoveryStateLiveData.value = Event(state to url)
        return true
    }

    override fun onWebError(error: String) {
        // Only main-frame errors arrive here, because DiscoveryWebView filters the others out; the
        // text is stored as it comes.
        webErrorLiveData.value = error
    }

    // The pages' analytics arrive on the script bridge's thread.
    override fun didViewPage(data: Map<String, Any?>) = onMain {
        webAnalyticsLiveData.value = TMAnalyticsState.ViewPage to data
    }

    override fun didPerformActionWith(data: Map<String, Any?>) = onMain {
        webAnalyticsLiveData.value = TMAnalyticsState.Action to data
    }

    /**
     * Transactions and carts go straight to the host's listener on the main thread and are not
     * posted to LiveData.
     */
    override fun didTransaction(transaction: Transaction, products: List<Product>, data: Map<String, Any?>) = onMain {
        webAnalyticsListener?.didTransaction(transaction, products, data)
    }

    override fun didAddToCart(cart: Cart, products: List<Product>, data: Map<String, Any?>) = onMain {
        webAnalyticsListener?.didAddToCart(cart, products, data)
    }

    private fun onMain(block: () -> Unit) {
        // LiveData values must be set on the main thread, so each callback is relaunched there.
        // The coroutine belongs to viewModelScope, so callbacks that arrive after the view model
        // is cleared do not run.
        viewModelScope.launch(Dispatchers.Main) { block() }
    }
}
