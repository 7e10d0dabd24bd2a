package com.dranotix.prepurchase.base

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.graphics.Insets
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.utils.isAttraction
import com.dranotix.discoveryapi.utils.isEvent
import com.dranotix.discoveryapi.utils.isReview
import com.dranotix.discoveryapi.utils.isVenue
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.WebViewFragment
import com.dranotix.prepurchase.action.TMAnalyticsState
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.data.DiscoveryWebPageLoads
import com.dranotix.prepurchase.discovery.usecase.cookie.SavePrepurchaseCookieParams
import com.dranotix.prepurchase.internal.LocationMarketModel
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.util.extractTitle
import com.dranotix.prepurchase.util.isIdentity
import com.dranotix.prepurchase.util.isIntentAvailable
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import java.net.URL
import java.util.Locale
import timber.log.Timber

/**
 * Hosts the discovery web view and drives it from view-model LiveData. It handles URL
 * interception, page lifecycle, login, sharing, favorites and market and location changes.
 */
class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {
    private var homeActionDrawable: Int? = null
    private var statusBarInsets: Insets? = null

    private var mActionBarBackgroundDrawable: Drawable? = null
    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    private var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    private var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null

    var clearHistory: Boolean = false
    private var isSearch: Boolean = false
    lateinit var domain: String

    private var brandColor: Int = Color.parseColor("#1f262d")
    private var brandName: String? = null

    private var shareMenu: MenuItem? = null
    private var favoriteMenu: MenuItem? = null
    private var reloadPage: Boolean = false

    private var expandAppBar: Boolean = false
    private var isPageLoading: Boolean = false

    var isFirstLocationJSCallBack = false

    private var tmAuthentication: TMAuthentication? = null

    private lateinit var loginLauncher: ActivityResultLauncher<Intent>

    private fun setObservers() {
        viewModel.apply {
            cookiesSetLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseDeepLinkFragment cookiesSetLiveData called")
                // reloadPage is set only when an identity URL is intercepted. It is cleared before
                // reloading so later cookie emissions do not reload again. The page limit switches
                // to SIGNED_IN before the reload starts counting loads.
                if (reloadPage) {
                    reloadPage = false
                    PrePurchaseSDK.pageLoadCountLimit = DiscoveryWebPageLoads.SIGNED_IN
                    binding.discoveryLayout.discoveryWebView.reload()
                }
            }

            token.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseDeepLinkFragment token livedata called")
                // A null token or a null pair member is sent as an empty string rather than
                // skipped.
                viewModel.saveOAuthCookies(
                    SavePrepurchaseCookieParams(
                        PrePurchaseSDK.currentMarketDomain,
                        it?.first ?: "",
                        it?.second ?: ""
                    )
                )
            }

            shareLiveData.observe(viewLifecycleOwner) { }

            favoriteLiveData.observe(viewLifecycleOwner) { favoriteValue ->
                viewModel.showFavoritesState = favoriteValue
                Timber.i("XXX-PrePurchaseDeepLinkFragment favoriteLiveData called value: $favoriteValue")
                updateFavoriteMenu(viewModel.showFavoritesState)
            }

            visibilityLiveData.observe(viewLifecycleOwner) { value ->
                value.contentIfNotConsumed?.let { it ->
                    updateToolbarVisibility(it.second)
                }
            }

            discoveryStateLiveData.observe(viewLifecycleOwner) { value ->
                value.contentIfNotConsumed?.let {
                    Timber.i("Current State: " + it.first + " URL: " + it.second)

                    when (it.first) {
                        TMDiscoveryState.InterceptUrl -> {
                            hideCountrySelector()
                            binding.appbar.setExpanded(false, true)
                            binding.countryPickerLayout.ivTmLogo.visibility = View.GONE
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)

                            // With an empty URL the view is still switched to the loading state,
                            // but nothing is loaded.
                            if (it.second.isNotEmpty()) {
                                val uri = Uri.parse(it.second)
                                // The checks run in this order, so a URL matching more than one
                                // predicate takes the first branch. Identity URLs start the OAuth
                                // flow instead of loading a page.
                                if (uri.toString().isIdentity()) {
                                    reloadPage = true
                                    viewModel.getOAuth()
                                } else if (uri.toString().isEvent()) {
                                    interceptEvent(it)
                                } else if (uri.toString().isAttraction() || uri.toString()
                                        .isVenue()
                                ) {
                                    getLegacyID(it)
                                } else if (uri.toString().isReview()) {
                                    expandAppBar = true
                                    // Alpha runs from 0 to 255, so 1 leaves the toolbar background
                                    // almost fully transparent.
                                    mActionBarBackgroundDrawable?.alpha = 1
                                    viewModel.setCurrentPage(TMDiscoveryState.ReviewPage)
                                    loadDiscoveryInterceptedUrl(
                                        uri.toString().substringAfter("$domain/")
                                    )
                                } else {
                                    loadDiscoveryInterceptedUrl(
                                        uri.toString().substringAfter("$domain/")
                                    )
                                }
                            }
                        }
                        TMDiscoveryState.BrowsingDiscovery -> {
                            viewModel.setCurrentPage(it.first)
                            Timber.i("XXX-PrePurchaseDeepLinkFragment BrowsingDiscovery state")
                            binding.discoveryLayout.discoveryWebView.apply {
                                setCustomDomain(domain)
                            }
                            // Empty history when loading Discovery home
                            binding.discoveryLayout.discoveryWebView.clearHistory()

                            // Read and cleared in the PageFinished branch to decide whether to
                            // push the pending location.
                            PrePurchaseSDK.isDiscoveryHomeScreen = true
                            setupToolbarHome(homeActionDrawable)
                        }
                        TMDiscoveryState.BrowsingArtistDetailsPage -> {
                            viewModel.setCurrentPage(it.first)
                            setToolbarNotHome(true)
                        }
                        TMDiscoveryState.BrowsingVenueDetailsPage -> {
                            viewModel.setCurrentPage(it.first)
                            setToolbarNotHome(true)
                        }
                        TMDiscoveryState.ReviewPage -> {
                            viewModel.updateMenuVibility(false)
                            viewModel.setCurrentPage(it.first)
                        }

                        TMDiscoveryState.ReviewPageSuccess,
                        TMDiscoveryState.BrowsingResults -> {
                            viewModel.setCurrentPage(it.first)
                            isSearch = true
                            expandAppBar = false

                            val name = if (it.first == TMDiscoveryState.ReviewPageSuccess) {
                                // A review success page prefers the abstract entity's name and
                                // falls back to the title taken from the URL.
                                viewModel.discoveryAbstractData?.name ?: extractTitle(it.second)
                            } else {
                                extractTitle(it.second)
                            }
                            // Without known insets the top margin is 0.
                            setWebViewTopMargin(statusBarInsets?.top ?: 0)
                            setBrowsingView(name)
                            setToolbarNotHome(false)
                        }
                        TMDiscoveryState.ExternalURL -> {
                            updateProgressBarVisibility(false)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.second))

                            val packages: PackageManager = requireContext().packageManager
                            // The URL opens in another app when one can handle it. Otherwise it is
                            // shown in WebViewFragment over android.R.id.content, on the back
                            // stack so Back returns here, and the URL is reported as not
                            // supported.
                            if (isIntentAvailable(packages, intent)) {
                                context?.startActivity(intent)
                            } else {
                                val params = ExternalWebParams(
                                    it.second,
                                    brandName,
                                    brandColor
                                )
                                val webFragment = WebViewFragment.newInstance(params)
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .add(android.R.id.content, webFragment)
                                    .addToBackStack(null)
                                    .commit()
                                getTmPrePurchaseUserAnalyticsListener()?.openURLNotSupported(it.second)
                            }
                        }

                        TMDiscoveryState.GetCurrentLocation -> {
                            Timber.i("DISCO WEB", "Requesting Current Location")
                            viewModel.onRequestCurrentLocation()
                        }

                        TMDiscoveryState.OpenLocationSelector -> {
                            Timber.i("DISCO WEB", "Requesting Native Location Selector")
                            viewModel.onRequestNativeLocationSelector()
                        }

                        TMDiscoveryState.PageStarted -> {
                            Timber.i("Started Loading URL: ${it.second}")
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            // URL() throws MalformedURLException if the string is not an absolute
                            // URL with a known protocol.
                            viewModel.onPageStarted(URL(it.second))
                            isPageLoading = true
                        }

                        // Logic that depends on the page having finished loading goes here
                        TMDiscoveryState.PageFinished -> {
                            Timber.i("XXX- Finished Loading URL: ${it.second}")
                            updateMember()
                            setTMLogoVisibility()
                            checkIfNewId(it.second)
                            updateProgressBarVisibility(false)
                            setWebViewVisibility(true)
                            viewModel.onPageComplete(URL(it.second))
                            binding.discoveryLayout.discoveryWebView.trackURL(it.second)
                            checkPointerDismissal()
                            checkDialogDismissal()
                            shouldClearHistory()
                            shouldExpandHero()
                            isPageLoading = false
                            // This count is compared against pageLoadCountLimit just below and
                            // reset once the location push runs.
                            PrePurchaseSDK.pageLoadCount++

                            // Once the home screen has loaded past the page limit, push any
                            // pending location payload to the web view
                            if (PrePurchaseSDK.isDiscoveryHomeScreen &&
                                PrePurchaseSDK.pageLoadCount > PrePurchaseSDK.pageLoadCountLimit.count
                            ) {
                                PrePurchaseSDK.currentLocationPayload?.let { payload ->
                                    Timber.i("XXX-PrePurchaseDeepLinkFragment SDK TMDiscoveryState.PageFinished currentLocationPayload: $payload")
                                    if (payload.isNotBlank() && !PrePurchaseSDK.currentMarketDomain.isInternational()) {
                                        binding.discoveryLayout.discoveryWebView.updateLocation(
                                            payload
                                        )
                                        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK TMDiscoveryState.PageFinished marketDomain: ${PrePurchaseSDK.currentMarketDomain}")
                                    }
                                }
                                // reset the count & clear last payload
                                PrePurchaseSDK.isDiscoveryHomeScreen = false
                                PrePurchaseSDK.pageLoadCount = 0
                                PrePurchaseSDK.currentLocationPayload = null
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            openLoginLiveData.observe(viewLifecycleOwner) { value ->
                value?.contentIfNotConsumed?.let {
                    // With no TMAuthentication the event is still consumed and no login screen
                    // opens.
                    getTmAuthentication()?.let { authentication ->
                        loginLauncher.launch(authentication.getLoginIntent(requireActivity()))
                    }
                }
            }

            loadEventDetailLiveData.observe(viewLifecycleOwner) { value ->
                value?.contentIfNotConsumed?.let {
                    Timber.i("DISCO WEB $it")
                    viewModel.openEventDetails(it)
                }
            }

            webErrorLiveData.observe(viewLifecycleOwner) {
                Timber.i("DISCO WEB Error $it")
                // An unknown current URL is reported as an empty string.
                viewModel.onError(binding.discoveryLayout.discoveryWebView.url ?: "", it.toString())

            }

            webAnalyticsLiveData.observe(viewLifecycleOwner) {
                when (it.first) {
                    TMAnalyticsState.ViewPage -> {
                        Timber.i("View Page: ${it.second}")
                        viewModel.onViewPage(it.second)
                    }
                    else -> {
                        viewModel.didPerformAction(
                            it.second,
                            requireActivity().applicationContext
                        )
                    }
                }

            }

            menuVisibilityLiveData.observe(viewLifecycleOwner) { value ->
                Timber.i("XXX-PrePurchaseDeepLinkFragment menuVisibilityLiveData observe value: $value")

                updateToolbarVisibility(true)
                // Favorite shows only inside the TM app, and share only when the website
                // configuration allows it. Both hide when value is false.
                val favoriteVisible =
                    if (value) PrePurchaseSDK.checkIfTmApp(requireContext()) else false
                val shareVisible = value && tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
                favoriteMenu?.isVisible = favoriteVisible
                shareMenu?.isVisible = shareVisible
            }

            locationJSONString.observe(viewLifecycleOwner) { value ->
                Timber.i("ABC-PrePurchaseDeepLinkFragment SDK locationJSONString viewmodel observe location: $value")
                try {
                    // Parsing and re-serializing through LocationMarketModel keeps only the fields
                    // that model holds. valueOf throws for a country code with no TMMarketDomain
                    // constant, and the catch below logs it. Because the payload is stored after
                    // that call, the previous payload then stays in place.
                    val location = Gson().fromJson(value, LocationMarketModel::class.java)
                    val locationString = Gson().toJson(location)
                    val newMarket: TMMarketDomain =
                        TMMarketDomain.valueOf(location.countryCode.uppercase(Locale.ROOT))

                    PrePurchaseSDK.currentLocationPayload = locationString
                    Timber.i("Location JSON String invoked, market Payload $locationString")
                    if (PrePurchaseSDK.currentMarketDomain.name.equals(
                            location.countryCode,
                            ignoreCase = true
                        ) && !newMarket.isInternational()
                    ) {
                        // While a page is loading, the payload is left in currentLocationPayload
                        // so the PageFinished branch can deliver it instead.
                        if (isPageLoading || PrePurchaseSDK.currentMarketDomain.isInternational()) {
                            return@observe
                        }

                        Timber.i("Location JSON String invoked, updating location for current Market")
                        Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: $location")
                        Timber.i("Current Webview URL: " + binding.discoveryLayout.discoveryWebView.url)
                        binding.discoveryLayout.discoveryWebView.updateLocation(
                            PrePurchaseSDK.currentLocationPayload ?: ""
                        )

                        // Cleared after sending so the PageFinished branch does not send the same
                        // payload again.
                        PrePurchaseSDK.currentLocationPayload = null
                        return@observe
                    }
                    Timber.i("Location JSON String invoked, changing markets")
                    Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: ${location.countryCode}")
                    // The next location update is skipped by the locationUpdateLiveData observer.
                    isFirstLocationJSCallBack = true
                    PrePurchaseSDK.currentMarketDomain = newMarket
                    clearHistory = true
                    domain = viewModel.getDiscoveryHost(newMarket)
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(newMarket, requireContext())
                    // When launched on a non-home screen, the market, domain and flag change but
                    // the current page stays.
                    if (PrePurchaseSDK.launchingNonDiscoveryHomeScreen.not()) {
                        loadDiscoveryHome(newMarket)
                    }

                } catch (e: Exception) {
                    Timber.i("Could not get Location Model", e)
                }

            }

            locationUpdateLiveData.observe(viewLifecycleOwner) { value ->
                value.contentIfNotConsumed?.let {
                    // The first update after a market change is skipped
                    if (isFirstLocationJSCallBack) {
                        // Reset first so only one update is skipped per market change.
                        isFirstLocationJSCallBack = false
                        return@observe
                    }
                    viewModel.onDidUpdateLocation(it)
                }
            }

            // Handles a market chosen in the country selector. It updates the flag and the
            // listener, then reloads home with history cleared, and the first location update
            // afterwards is skipped.
            countryMarket.observe(viewLifecycleOwner) { country ->
                country?.let { selectedMarket ->
                    PrePurchaseSDK.currentMarketDomain = selectedMarket
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(
                            PrePurchaseSDK.currentMarketDomain,
                            requireContext()
                        )

                    // The flag is shown only inside the TM app when the country selector is
                    // enabled. A null configuration hides it.
                    binding.countryPickerLayout.ivCountrySelector.visibility =
                        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE
                    getTmPrePurchaseCountryPickerListener()?.onMarketChange(selectedMarket)
                    Timber.i("XXX-PrePurchaseDeepLinkFragment SDK Selected Market Browsing Domain: $selectedMarket")
                    updateBrowsingMarket(selectedMarket)
                    clearHistory = true
                    isFirstLocationJSCallBack = true
                    loadDiscoveryHome(selectedMarket)
                }
            }

            searchLiveData.observe(viewLifecycleOwner) {
                binding.discoveryLayout.discoveryWebView.showSearch()
            }

            shareLiveData.observe(viewLifecycleOwner) {
                // Shares the received value as plain text through the system chooser.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, it)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.tm_share_via)))
            }

            errorLiveData.observe(viewLifecycleOwner) {
                displayErrorDialog(it)
            }

            abstractEntityLiveData.observe(viewLifecycleOwner) {
                it.contentIfNotConsumed?.let { entity ->
                    loadDiscovery(entity)
                }
            }
        }
    }

    /**
     * Returns a new instance with no arguments.
     */
    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseDeepLinkFragment()
        }
    }
}
