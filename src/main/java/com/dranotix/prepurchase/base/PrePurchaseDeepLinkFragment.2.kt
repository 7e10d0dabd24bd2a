package com.dranotix.prepurchase.base

import android.content.pm.ActivityInfo
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.foundation.FavoritesStateUtil
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.data.ArraySupportedUrl
import com.dranotix.prepurchase.databinding.FragmentDiscoveryWebViewBinding
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import kotlinx.coroutines.launch
import timber.log.Timber

class PrePurchaseDeepLinkFragment : BaseFragment() , LocationUpdate, MenuProvider {
    private var _binding: FragmentDiscoveryWebViewBinding? = null
    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI
    internal lateinit var domain: String
    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    internal var isHome = false
    private var isSearch = false
    private var onScrollChangedListener: View.OnScrollChangeListener? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var heroTarget: BitmapImageViewTarget? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    var tmPrePurchaseNavigationListener: TMPrePurchaseNavigationListener? = null
    var tmPrePurchaseShareListener: TMPrePurchaseSharingListener? = null
    var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    var tmPrePurchaseWebAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null
    var tmPrePurchaseFavoritesListener: TMPrePurchaseFavoritesListener? = null
    private var artistID: String = ""
    private var venueID: String = ""
    private var deepLinkPath: String? = null
    private var homeActionDrawable: Int? = null
    private var errorDialog: AlertDialog? = null
    internal var isFirstLocationJSCallBack: Boolean = false


    /**
     * Authentication is built before onLoad so the view model receives it. Member info and
     * discovery details run only after onLoad in the same coroutine, and the coroutine is
     * cancelled with the fragment's lifecycle.
     */
    private fun setupViewModel() {
        lifecycleScope.launch {
            tmAuthentication = tmAuthenticationBuilder?.build(requireActivity())
            viewModel.onLoad(
                configuration = tmPrePurchaseWebsiteConfiguration,
                navigationListener = tmPrePurchaseNavigationListener,
                webAnalyticsListener = tmPrePurchaseWebAnalyticsListener,
                userAnalyticsListener = tmPrePurchaseUserAnalyticsListener,
                favoritesListener = tmPrePurchaseFavoritesListener,
                shareListener = tmPrePurchaseShareListener,
                discoveryAPI = tmDiscoveryAPI,
                countrySelectorListener = tmPrePurchaseCountryPickerListener,
                authentication = tmAuthentication
            )
            setMemberInfo()
            Timber.i("XXX-PrePurchaseDeepLinkFragment setupViewModel invoked")
            getDiscoveryDetails()

        }

    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden WebView takes no layout space.
     */
    internal fun setWebViewVisibility(isVisible: Boolean) {
        binding.discoveryLayout.discoveryWebView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A listener is registered only when none is set, so an existing one is never replaced.
     * onResume repeats the check in case it was cleared while stopped.
     */
    override fun onStart() {
        super.onStart()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStart(): LocationListener: ${PrePurchaseSDK.locationlistener}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onResume() invoked marketDomain: ${PrePurchaseSDK.currentMarketDomain}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
        shouldFitSystemUI(false)
        // The favorites flag is a one-shot hand-off. It is read once and then cleared, so a later
        // resume does not apply it again. Only true updates the menu, and false is discarded. Home
        // and search screens leave it untouched.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch) {
            if (FavoritesStateUtil.updatedFavoritesForDiscoveryEvent != null) {
                FavoritesStateUtil.updatedFavoritesForDiscoveryEvent?.let {
                    if(it) {
                        updateFavoriteMenu(isFavorite = true)
                    }
                }
                FavoritesStateUtil.updatedFavoritesForDiscoveryEvent = null
            }
        }
    }


    /**
     * Portrait is forced only while resumed. Resetting here releases the lock for whatever shows
     * next. The dialog is dismissed so it does not outlive the window it belongs to.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        errorDialog?.dismiss()
        errorDialog = null
    }

    /**
     * Observers are removed and listeners cleaned up while the binding is still set.
     * cleanUpLayoutListeners clears _binding as its last view step, so nothing after it may touch
     * binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onDestroyView() invoked")
        shouldFitSystemUI(true)
        removeObservers()
        cleanUpLayoutListeners()
        // Runs after the WebView is torn down, so the SDK is released only once its view is gone.
        PrePurchaseSDK.destroyPrePurchase()
    }

    /**
     * Glide targets are cleared so pending image loads do not deliver into views being destroyed.
     */
    private fun cleanUpLayoutListeners() {
        val glide = getGlide()
        glide.clear(heroTarget)
        glide.clear(binding.collapsingHero.ivIgniteHeroImageBlur)
        binding.appbar.removeOnOffsetChangedListener(offsetChangedListener)
        binding.appbar.removeAllViews()
        dropDown = null
        offsetChangedListener = null
        countryDropDownListener = null
        heroTarget = null
        onScrollChangedListener = null
        binding.countryPickerLayout.ivCountrySelector.setOnClickListener(null)
        binding.discoveryLayout.discoveryWebView.run {
            setOnScrollChangeListener(null)
            webChromeClient = null
            destroyClient()
            // The bridge is removed and the WebView destroyed before the view is detached from its
            // parent.
            removeJavascriptInterface(viewModel.javascriptInterfaceName)
            removeAllViews()
            destroy()
        }
        binding.discoveryLayout.root.removeView(binding.discoveryLayout.discoveryWebView)
        binding.discoveryLayout.root.removeAllViews()
        binding.mainContent.removeAllViews()
        _binding = null
        countrySwitchBottomSheetBehavior = null

    }

    /**
     * Every observer tied to the view lifecycle owner is dropped, so no callback reaches the
     * binding after it is cleared.
     */
    private fun removeObservers() {
        viewModel.run {
            with(discoveryStateLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(cookiesSetLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(token) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(shareLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(favoriteLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(visibilityLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(openLoginLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(loadEventDetailLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(webErrorLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }

            with(webAnalyticsLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }

            with(menuVisibilityLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }

            with(locationJSONString) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(locationUpdateLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(countryMarket) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(searchLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(shareLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }

            with(errorLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
            with(abstractEntityLiveData) {
                removeObservers(this@PrePurchaseDeepLinkFragment.viewLifecycleOwner)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reads the whole raw resource, and use closes the reader even on failure. Malformed JSON
     * makes Gson throw here, before the view model gets any URLs.
     */
    private fun setSupportedUrls() {
        val stream = resources.openRawResource(R.raw.supported_urls)
        val jsonString = stream.bufferedReader().use {
            it.readText()
        }
        val urls =
            Gson().fromJson(jsonString.toString(), ArraySupportedUrl::class.java)
        viewModel.didSetSupportedUrls(urls)
    }

    private fun setupMarketObserver() {
        viewModel.browsingMarket.observe(viewLifecycleOwner) { market ->
            updateProgressBarVisibility(true)
            // The flag is drawn from the current domain as it stands before this emission's market
            // is stored below.
            binding.countryPickerLayout.ivCountrySelector.background =
                CountrySelectorUtils.getCountryFlag(
                    PrePurchaseSDK.currentMarketDomain, requireContext()
                )
            // The selector shows only inside the TM app and only when the country configuration
            // explicitly enables it. A missing configuration hides it.
            binding.countryPickerLayout.ivCountrySelector.visibility =
                if (PrePurchaseSDK.checkIfTmApp(requireContext()))
                    if (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE
                else View.GONE
            // Set on every market emission, so each market change re-arms the first location
            // callback.
            isFirstLocationJSCallBack = true
            // A null market keeps the previous current domain, but the host below is still derived
            // from the null value.
            market?.let {
                PrePurchaseSDK.currentMarketDomain = market
            }
            domain = viewModel.getDiscoveryHost(market)
            // Discovery home loads only when no artist, venue or deep-link path was given. If an
            // artist or venue ID is set but the path is empty, nothing is loaded here.
            if (artistID.isEmpty() && venueID.isEmpty() && deepLinkPath.isNullOrEmpty()) {
                binding.appbar.setExpanded(false)
                setupToolbarHome(homeActionDrawable)
                Timber.i("XXX-PrePurchaseDeepLinkFragment SDK setupMarketObserver() invoked from onViewCreated")
                loadDiscoveryHome(market)
            } else {
                deepLinkPath?.let {
                    if (it.isNotEmpty()) {
                        binding.discoveryLayout.discoveryWebView.loadDeepLinkPage(it)
                    }
                }
            }

        }
    }
}
