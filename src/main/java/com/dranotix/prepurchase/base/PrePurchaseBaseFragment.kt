package com.dranotix.prepurchase.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dranotix.authenticationsdk.AccessTokenData
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.foundation.FavoritesStateUtil
import com.dranotix.foundation.entity.TMAuthenticationParams
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.databinding.FragmentDiscoveryWebViewBinding
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import com.dranotix.prepurchase.viewmodel.PrePurchaseViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import timber.log.Timber

class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {

    /**
     * Valid only from onCreateView until cleanUpLayoutListeners clears _binding. Reading it
     * outside that window throws a NullPointerException.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentDiscoveryWebViewBinding? = null

    private var appID: String? = null
    private var appInstallerID: String? = null

    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var domain: String? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    private var errorDialog: AlertDialog? = null
    private var favoriteMenu: MenuItem? = null
    private var shareMenu: MenuItem? = null
    private var heroTarget: BitmapImageViewTarget? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null

    var tmPrePurchaseNavigationListener: TMPrePurchaseNavigationListener? = null

    var tmPrePurchaseShareListener: TMPrePurchaseSharingListener? = null

    var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null

    /** listener that tracks user click events & impressions. */
    var tmPrePurchaseWebAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null

    /**
     * Favorites listener for favorited events
     */
    var tmPrePurchaseFavoritesListener: TMPrePurchaseFavoritesListener? = null

    /** listener that tracks TM Prepurchase Country changes.  **/
    var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null

    /**
     * Drawer handler listener
     */
    var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null

    /** User authentication  */
    var tmAuthentication: TMAuthentication? = null

    private var expandAppBar: Boolean = false
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    private var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration? = null
    private var mActionBarBackgroundDrawable: Drawable? = null
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var clearHistory = false
    private var isPageLoading = false
    private var reloadPage = false
    private var firstLaunch = true
    private var artistID = ""
    private var venueID = ""
    private var categoryID = ""
    private var cameFrom = ""
    private var statusBarInsets: Insets? = null
    private var brandColor = Color.parseColor("#1f262d")
    private val viewModel: PrePurchaseViewModel by viewModel(qualifier = named("PrepurchaseVM"))
    private var isHome: Boolean = true
    private var brandName = ""
    private var homeActionDrawable: Int? = null
    private var isSearch: Boolean = false

    private var tmDiscoveryAPI: TMDiscoveryAPI? = null

    /** Authentication Builder */
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    private var tmAuthenticationParams: TMAuthenticationParams? = null

    private val glide: RequestManager by inject()
    private var isFirstLocationJSCallBack = true
    private var tmPrePurchase: TMPrePurchase? = null

    // Passes the access token of a successful login on to the view model
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                // Only RESULT_OK reaches the view model. RESULT_CANCELED is logged, and any other
                // result code is ignored.
                Activity.RESULT_OK -> {
                    // If the result has no token extra, an empty AccessTokenData is passed on
                    // instead of skipping the login callback.
                    val data = result.data?.getParcelableExtra<AccessTokenData>("ACCESS_TOKEN_DATA")
                        ?: AccessTokenData()
                    viewModel.onLoginSuccess(data)
                    Timber.i("Login success")
                }
                Activity.RESULT_CANCELED -> Timber.i("Login Failed/Canceled")
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("XXX-PrePurchaseBaseFragment SDK onAttach() invoked")

        setOnBackPressedDispatcher()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(requireContext())
        getExtras()
        activity?.invalidateOptionsMenu()

        appInstallerID = context?.packageName ?: brandName

        appID = "com.dranotix.prepurchase"

        PrePurchaseSDK.registerLocationListener(this)
        // Each new fragment starts the SDK's page load count from zero.
        PrePurchaseSDK.setPageLoadCount(0)
        Timber.i("XXX-PrePurchaseBaseFragment SDK onCreate() invoked")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDiscoveryWebViewBinding.inflate(inflater, container, false)
        // System UI fitting is turned off while this view exists. onResume repeats it, and
        // onDestroyView restores it with fit = true.
        shouldFitSystemUI(fit = false)
        adjustToFitSystemUI()
        setSupportedUrls()
        return binding.root
    }

    internal fun updateBrowsingMarket(market: TMMarketDomain) {
        viewModel.updateBrowsingMarket(market)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // Builds the authentication from the builder, if one is set
    private suspend fun setAuthentication() {
        tmAuthentication =
            tmAuthenticationBuilder?.build(requireActivity())
    }

    internal fun setWebViewVisibility(isVisible: Boolean) {
        binding.discoveryLayout.discoveryWebView.isVisible = isVisible
    }

    override fun onStart() {
        super.onStart()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStart(): LocationListener: ${PrePurchaseSDK.locationlistener}")
        // onCreate already registered this fragment, but the listener may have been cleared since.
        // It only registers when none is set, so a different non-null listener stays in place.
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Portrait is locked only while resumed. onPause releases it to UNSPECIFIED.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Timber.i("XXX-PrePurchaseBaseFragment SDK onResume() invoked marketDomain: ${PrePurchaseSDK.currentMarketDomain}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
        shouldFitSystemUI(fit = false)

        // The favorites flag is used only inside the TM app on a page that is neither home nor
        // search. Otherwise it is left untouched for a later resume.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch &&
            FavoritesStateUtil.updatedFavoritesForDiscoveryEvent != null
        ) {
            // A true value refreshes the favorite menu and a false one does not. Both are cleared
            // below so the same change is not applied twice.
            if (FavoritesStateUtil.updatedFavoritesForDiscoveryEvent == true) {
                updateFavoriteMenu(true)
            }
            FavoritesStateUtil.updatedFavoritesForDiscoveryEvent = null
        }
    }

    override fun onPause() {
        super.onPause()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // The dialog is dismissed on pause, and the reference is dropped so a stopped activity
        // does not keep it open.
        if (errorDialog != null) {
            errorDialog?.dismiss()
            errorDialog = null
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onDestroyView() invoked")
        shouldFitSystemUI(fit = true)
        removeObservers()
        // Must run before _binding is nulled, because every step in it reads the binding.
        cleanUpLayoutListeners()
        PrePurchaseSDK.destroyPrePurchase()
    }

    private fun cleanUpLayoutListeners() {
        // Cancels any pending Glide loads into the hero targets so they do not deliver into views
        // being torn down.
        glide.clear(heroTarget)
        glide.clear(binding.collapsingHero.ivIgniteHeroImageBlur)
        binding.appbar.removeOnOffsetChangedListener(offsetChangedListener)
        binding.appbar.removeAllViews()
        offsetChangedListener = null
        countryDropDownListener = null
        dropDown = null
        heroTarget = null
        onScrollChangedListener = null
        binding.countryPickerLayout.ivCountrySelector.setOnClickListener(null)
        // The scroll listener and chrome client are detached and the JavaScript interface is
        // removed before destroy, so the WebView holds no callbacks into this fragment or its view
        // model.
        binding.discoveryLayout.discoveryWebView.let { webView ->
            webView.setOnScrollChangeListener(null)
            webView.webChromeClient = null
            webView.destroyClient()
            // The name comes from the view model so it matches the name the interface is looked up
            // by.
            webView.removeJavascriptInterface(viewModel.getJavascriptInterfaceName())
            webView.removeAllViews()
            webView.destroy()
        }
        // Detaches the destroyed WebView from its parent layout before the remaining children are
        // cleared.
        binding.discoveryLayout.root.removeView(binding.discoveryLayout.discoveryWebView)
        binding.discoveryLayout.root.removeAllViews()
        binding.mainContent.removeAllViews()
        // Nulled last. Any binding access after this point throws.
        _binding = null
        countrySwitchBottomSheetBehavior = null
    }

    companion object {
        private const val KEY_ARTIST_ID = "artist_id"
        private const val KEY_VENUE_ID = "VENUE_ID"
        fun newInstance(): Fragment = PrePurchaseBaseFragment()
    }
}
