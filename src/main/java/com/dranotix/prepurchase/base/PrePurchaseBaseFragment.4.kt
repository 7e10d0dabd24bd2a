package com.dranotix.prepurchase.base

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.net.toUri
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.utils.isAttraction
import com.dranotix.discoveryapi.utils.isEvent
import com.dranotix.discoveryapi.utils.isReview
import com.dranotix.discoveryapi.utils.isSearch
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
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.util.extractTitle
import com.dranotix.prepurchase.util.isIdentity
import com.dranotix.prepurchase.util.isIntentAvailable
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import java.net.URL
import java.util.Locale
import timber.log.Timber

@SuppressLint("UseCompatLoadingForDrawables")
public class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {
    private var brandName: String? = null
    private var isPageLoading = false
    /**
     * Default brand colour used for the in-app web view when no other is set.
     */
    private var brandColor: Int = Color.parseColor("#1f262d")
    private var isSearch = false
    private var expandAppBar = false
    private var mActionBarBackgroundDrawable: Drawable? = null
    private var homeActionDrawable: Int? = null
    private var statusBarInsets: Insets? = null
    lateinit var domain: String
    internal var clearHistory = false;
    private var dropDown: TMPrePurchaseDropDown? = null
    private var favoriteMenu: MenuItem? = null
    private var shareMenu: MenuItem? = null
    private var reloadPage = false
    var tmAuthentication: TMAuthentication? = null
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    internal lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    internal var isFirstLocationJSCallBack = false
    /**
     * The launcher is created in a field initializer because registerForActivityResult must be
     * called before the fragment is created. Registering later, for example inside an observer,
     * would throw.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }


    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseBaseFragment()
        }
    }

    private fun setObservers() {
        with(viewModel) {
            cookiesSetLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment cookiesSetLiveData called")
                // Cookie saves that were not started from an identity intercept do nothing here.
                // The flag makes the reload happen once per sign-in.
                if (reloadPage) {
                    reloadPage = false
                    // The page-load limit is switched to the signed-in value before the reload, so
                    // the reload counts against that limit.
                    PrePurchaseSDK.setPageLoadCountLimit(DiscoveryWebPageLoads.SIGNED_IN)
                    binding.discoveryLayout.discoveryWebView.reload()
                }
            }

            token.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment token livedata called")
                val params = SavePrepurchaseCookieParams(
                    PrePurchaseSDK.currentMarketDomain,
                    it?.first ?: "",
                    it?.second ?: ""
                )
                viewModel.saveOAuthCookies(params)
            }

            favoriteLiveData.observe(viewLifecycleOwner) {
                viewModel.showFavoritesState = it
                Timber.i("XXX-PrePurchaseFragment favoriteLiveData called value: " + it)
                updateFavoriteMenu(this@PrePurchaseBaseFragment.viewModel.showFavoritesState)
            }

            visibilityLiveData.observe(viewLifecycleOwner) {
                // getContentIfNotConsumed hands each event out once, so a re-created view does not
                // replay old states.
                it.getContentIfNotConsumed()?.let { visibilityPair ->
                    updateToolbarVisibility(visibilityPair.second)
                }
            }

            discoveryStateLiveData.observe(viewLifecycleOwner) {
                // Handles each state reported by the discovery web view
                it.getContentIfNotConsumed()?.let { statePair ->
                    Timber.i("Current State: ${statePair.first} URL: ${statePair.second}")
                    when (statePair.first) {
                        TMDiscoveryState.BrowsingDiscovery -> {
                            viewModel.currentPage = statePair.first
                            Timber.i("XXX-PrePurchaseFragment BrowsingDiscovery state")
                            binding.discoveryLayout.discoveryWebView.customDomain = domain
                            // Clearing history on the home page stops Back from returning to pages
                            // of an earlier session or market.
                            binding.discoveryLayout.discoveryWebView.clearHistory()
                            setupToolbarHome(homeActionDrawable)
                        }

                        TMDiscoveryState.BrowsingArtistDetailsPage -> {
                            viewModel.currentPage = statePair.first
                            setToolbarNotHome(true)
                        }

                        TMDiscoveryState.BrowsingVenueDetailsPage -> {
                            viewModel.currentPage = statePair.first
                            setToolbarNotHome(true)
                        }

                        TMDiscoveryState.BrowsingResults, TMDiscoveryState.ReviewPageSuccess -> {
                            viewModel.currentPage = statePair.first
                            isSearch = true
                            expandAppBar = false
                            val title: String = if (statePair.first == TMDiscoveryState.ReviewPageSuccess) {
                                    // Review pages prefer the entity name and fall back to a title
                                    // taken from the URL.
                                    viewModel.discoveryAbstractData?.name?:extractTitle(statePair.second)
                                }
                            else{
                                extractTitle(statePair.second)
                            }
                            // Uses 0 when no status bar insets have been received yet.
                            setWebViewTopMargin(statusBarInsets?.top ?: 0)
                            setBrowsingView(title)
                            setToolbarNotHome(false)
                        }

                        TMDiscoveryState.ReviewPage -> {
                            viewModel.updateMenuVibility(false)
                            viewModel.currentPage = statePair.first
                        }

                        TMDiscoveryState.ExternalURL -> {
                            updateProgressBarVisibility(false)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(statePair.second))

                            // When no installed app can open the link, it opens in an in-app
                            // WebViewFragment over the whole content area. The fragment goes on
                            // the back stack so Back closes it, and the analytics listener is told
                            // the URL was unsupported.
                            if (!isIntentAvailable(requireContext().packageManager, intent)) {
                                val params = ExternalWebParams(
                                    statePair.second,
                                    brandName,
                                    brandColor
                                )
                                val webViewFragment: Fragment = WebViewFragment.newInstance(params)
                                requireActivity().supportFragmentManager
                                    .beginTransaction()
                                    .add(android.R.id.content, webViewFragment)
                                    .addToBackStack(null)
                                    .commit()
                                tmPrePurchaseUserAnalyticsListener?.openURLNotSupported(statePair.second)
                            } else {
                                context?.startActivity(intent)

                            }
                        }

                        TMDiscoveryState.InterceptUrl -> {
                            hideCountrySelector()
                            // Collapses the app bar with animation while an intercepted URL is
                            // handled.
                            binding.appbar.setExpanded(false, true)
                            binding.countryPickerLayout.ivTmLogo.visibility = View.GONE
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            // An empty URL still leaves the web view hidden and the progress bar
                            // showing.
                            if (statePair.second.isNotEmpty()) {
                                val uri: Uri = statePair.second.toUri()
                                when {
                                    // The checks are ordered and the first match wins, so identity
                                    // URLs are never treated as event, venue or search links.
                                    isIdentity(uri.toString()) -> {
                                        // Marks that the cookies saved after OAuth must trigger
                                        // one reload. The cookiesSetLiveData observer clears the
                                        // flag again.
                                        reloadPage = true
                                        viewModel.getOAuth() //OAuth step
                                    }
                                    isEvent(uri.toString()) -> {
                                        interceptEvent(statePair)
                                    }
                                    isAttraction(uri.toString()) || isVenue(uri.toString())->{
                                        getLegacyID(statePair)
                                    }
                                    isReview(uri.toString()) -> {
                                        expandAppBar = true
                                        // Drawable alpha runs 0 to 255, so 1 makes the action bar
                                        // background almost fully transparent on review pages.
                                        mActionBarBackgroundDrawable?.alpha = 1
                                        viewModel.currentPage = TMDiscoveryState.ReviewPage
                                        loadDiscoveryInterceptedUrl(uri.toString().substringAfter("$domain/"))
                                    }
                                    isSearch(uri.toString()) ->{
                                        setBrowsingView("Search")
                                        loadDiscoveryInterceptedUrl(uri.toString().substringAfter("$domain/"))
                                    }
                                    else -> {
                                        loadDiscoveryInterceptedUrl(uri.toString().substringAfter("$domain/"))
                                    }
                                }
                            }
                        }

                        TMDiscoveryState.PageStarted -> {
                            Timber.i("Started Loading URL: ${statePair.second}")
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            // URL() throws for a string that is not an absolute URL.
                            viewModel.onPageStarted(URL(statePair.second))
                            isPageLoading = true
                        }

                        TMDiscoveryState.PageFinished -> {
                            Timber.i("XXX- Finished Loading URL: ${statePair.second}")
                            setTMLogoVisibility()
                            checkIfNewId(statePair.second)
                            updateProgressBarVisibility(false)
                            setWebViewVisibility(true)
                            viewModel.onPageComplete(URL(statePair.second))
                            binding.discoveryLayout.discoveryWebView.trackURL(statePair.second)
                            checkPointerDismissal()
                            checkDialogDismissal()
                            shouldClearHistory()
                            shouldExpandHero()
                            isPageLoading = false
                            PrePurchaseSDK.setPageLoadCount(PrePurchaseSDK.getPageLoadCount() + 1)
                            // Counts finished loads. Once the count passes the limit while the
                            // home screen shows, any pending location payload is pushed to the
                            // page. With a limit count of 2, the push happens on the third
                            // finished load. The counter and the payload are reset even when no
                            // payload was pending.
                            if (PrePurchaseSDK.isDiscoveryHomeScreen() && PrePurchaseSDK.getPageLoadCount() > PrePurchaseSDK.getPageLoadCountLimit().count) {
                                PrePurchaseSDK.getCurrentLocationPayload()?.let {
                                    Timber.i("XXX-PrePurchaseBaseFragment SDK TMDiscoveryState.PageFinished currentLocationPayload: "+it)
                                    // A blank payload is never pushed. International markets never
                                    // receive location updates.
                                    if (it.isNotBlank() && !PrePurchaseSDK.currentMarketDomain.isInternational()) {
                                        binding.discoveryLayout.discoveryWebView.updateLocation(
                                            it
                                        )

                                            Timber.i("XXX-PrePurchaseBaseFragment SDK TMDiscoveryState.PageFinished marketDomain: "+PrePurchaseSDK.currentMarketDomain)
                                    }
                                }
                                PrePurchaseSDK.setPageLoadCount(0)
                                PrePurchaseSDK.setCurrentLocationPayload(null)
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

                        else -> {}
                    }
                }
            }

            openLoginLiveData.observe(viewLifecycleOwner) {
                it?.getContentIfNotConsumed()?.let {
                    tmAuthentication?.let { tm ->
                        loginLauncher.launch(tm.getLoginIntent(requireActivity()))
                    }
                }
            }

            loadEventDetailLiveData.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotConsumed()?.let {
                    Timber.i("DISCO WEB $it")
                    viewModel.openEventDetails(it)
                }
            }

            webErrorLiveData.observe(viewLifecycleOwner) {
                Timber.i("DISCO WEB Error $it")
                viewModel.onError(binding.discoveryLayout.discoveryWebView.url ?: "", it.toString())
            }

            webAnalyticsLiveData.observe(viewLifecycleOwner) {
                when (it.first) {
                    TMAnalyticsState.ViewPage -> {
                        Timber.i("View Page: " + it.second)
                        viewModel.onViewPage(it.second)
                    }
                    else -> {
                        viewModel.didPerformAction(it.second, requireActivity().applicationContext)
                    }
                }
            }

            menuVisibilityLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment menuVisibilityLiveData observe value: "+it)
                updateToolbarVisibility(true)
                // Favorites appear only inside the TM app. Share appears only when the website
                // configuration enables it. That configuration is lateinit and must be set before
                // the menu is shown.
                favoriteMenu?.isVisible = it && PrePurchaseSDK.checkIfTmApp(requireContext())
                shareMenu?.isVisible =
                    it && tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
            }

            locationJSONString.observe(viewLifecycleOwner) {
                Timber.i("ABC-PrePurchaseFragment SDK locationJSONString viewmodel observe location: $it")
                // Malformed JSON, a null country code, or a code that names no TMMarketDomain
                // constant all throw. Each case is only logged, and the market, domain and pending
                // payload stay unchanged.
                try {
                    val locationPayload = it
                    val model = Gson().fromJson(
                        locationPayload,
                        LocationMarketModel::class.java
                    )
                    val queryString = Gson().toJson(model)

                    // The country code must equal an enum constant name once uppercased.
                    // Locale.ROOT keeps device locales, such as Turkish dotted-i casing, from
                    // changing the name.
                    val currentMarket = TMMarketDomain.valueOf(model.countryCode.uppercase(
                        Locale.ROOT))
                    dropDown?.onMarketUpdate(currentMarket)

                    // The stored payload is re-serialized from the model, so it keeps only the
                    // fields LocationMarketModel declares.
                    PrePurchaseSDK.setCurrentLocationPayload(queryString)
                    Timber.i("Location JSON String invoked, market Payload $queryString")
                    // If the detected market is the current domestic market, the location is
                    // pushed now. If a page is loading, the payload stays pending for the
                    // PageFinished branch. Any other market switches the whole view to the new
                    // market.
                    if (PrePurchaseSDK.currentMarketDomain.name.equals(model.countryCode, true) && !currentMarket.isInternational()) {
                        if (!isPageLoading && !PrePurchaseSDK.currentMarketDomain.isInternational()) {
                            Timber.i("Location JSON String invoked, updating location for current Market")
                            Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: $model")
                            Timber.i("Current Webview URL: ${binding.discoveryLayout.discoveryWebView.url}")
                            binding.discoveryLayout.discoveryWebView.updateLocation(PrePurchaseSDK.getCurrentLocationPayload()?:"")
                            PrePurchaseSDK.setCurrentLocationPayload(null)
                        }
                    } else {
                        //Change Market to New Market
                        Timber.i("Location JSON String invoked, changing markets")
                        Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: ${model.countryCode}")
                        // Set before the reload so the location callback caused by the market
                        // change is skipped once in locationUpdateLiveData.
                        isFirstLocationJSCallBack = true
                        PrePurchaseSDK.currentMarketDomain = currentMarket
                        clearHistory = true
                        // The domain must change before loadDiscoveryHome, because later
                        // intercepted URLs are trimmed against this host.
                        domain = (viewModel.getDiscoveryHost(currentMarket))
                        binding.countryPickerLayout.ivCountrySelector.background = CountrySelectorUtils.getCountryFlag(
                            currentMarket,
                            requireContext()
                        )

                        // When the SDK was launched onto a non-home screen, the market is switched
                        // without navigating to the new home page.
                        if(!PrePurchaseSDK.getLaunchingNonDiscoveryHomeScreen()){
                            loadDiscoveryHome(currentMarket)
                        }
                    }
                } catch (e: Exception) {
                    Timber.i("Could not get Location Model", e)
                }
            }


            locationUpdateLiveData.observe(viewLifecycleOwner) {
                it.getContentIfNotConsumed()?.let {
                    // The first location callback after a market change is skipped
                    if (isFirstLocationJSCallBack) {
                        isFirstLocationJSCallBack = false
                    } else {
                        viewModel.onDidUpdateLocation(it)
                    }
                }
            }

            countryMarket.observe(viewLifecycleOwner) {
                it?.let { market ->
                    PrePurchaseSDK.currentMarketDomain = market
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(
                            PrePurchaseSDK.currentMarketDomain,
                            requireContext()
                        )

                    // Without a country configuration the selector stays hidden.
                    binding.countryPickerLayout.ivCountrySelector.isVisible =
                        PrePurchaseSDK.checkIfTmApp(requireContext()) && (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled
                            ?: false)

                    tmPrePurchaseCountryPickerListener?.onMarketChange(market)
                    Timber.i("XXX-PrePurchaseBaseFragment SDK Selected Market Browsing Domain: "+market)

                    // The browsing market is updated before the flags are set and home is
                    // reloaded, so the reload uses the new market.
                    updateBrowsingMarket(market)

                    // Both flags are set before loadDiscoveryHome, so the page load it starts
                    // already sees them.
                    clearHistory = true
                    isFirstLocationJSCallBack = true
                    loadDiscoveryHome(market)
                }
            }


            searchLiveData.observe(viewLifecycleOwner) {
                binding.discoveryLayout.discoveryWebView.showSearch()
            }

            shareLiveData.observe(viewLifecycleOwner) {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT, it
                )
                // Shows the system chooser on every share rather than sending straight to a
                // remembered default app.
                startActivity(
                    Intent.createChooser(
                        intent,
                        getString(R.string.tm_share_via)
                    )
                )
            }

            errorLiveData.observe(viewLifecycleOwner) {
                displayErrorDialog(it)
            }

            abstractEntityLiveData.observe(viewLifecycleOwner) {
                it.getContentIfNotConsumed()?.let { abstractEntity ->
                    loadDiscovery(abstractEntity);
                }
            }
        }
    }

}
