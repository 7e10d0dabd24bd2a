package com.dranotix.prepurchase.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.Insets
import androidx.core.net.toUri
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.datastore.preferences.core.Preferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dranotix.analytics.google.Event
import com.dranotix.analytics.google.GoogleAnalyticsConfiguration
import com.dranotix.analytics.google.ScreenName
import com.dranotix.authenticationsdk.AccessTokenData
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.enums.DiscoveryAPIError
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import com.dranotix.discoveryapi.models.DiscoveryAttraction
import com.dranotix.discoveryapi.models.DiscoveryVenue
import com.dranotix.discoveryapi.utils.extractIDFromParameterURL
import com.dranotix.discoveryapi.utils.getPathValue
import com.dranotix.discoveryapi.utils.isAttraction
import com.dranotix.discoveryapi.utils.isEvent
import com.dranotix.discoveryapi.utils.isReactTab
import com.dranotix.discoveryapi.utils.isReview
import com.dranotix.discoveryapi.utils.isSearch
import com.dranotix.discoveryapi.utils.isVenue
import com.dranotix.discoveryapi.utils.toTMMarketDomain
import com.dranotix.foundation.FavoritesStateUtil
import com.dranotix.foundation.entity.TMAuthenticationParams
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.WebViewFragment
import com.dranotix.prepurchase.action.TMAnalyticsState
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.data.ArraySupportedUrl
import com.dranotix.prepurchase.data.DiscoveryWebPageLoads
import com.dranotix.prepurchase.data.EventDetail
import com.dranotix.prepurchase.data.Location
import com.dranotix.prepurchase.databinding.FragmentDiscoveryWebViewBinding
import com.dranotix.prepurchase.discovery.usecase.cookie.SavePrepurchaseCookieParams
import com.dranotix.prepurchase.exception.TmInvalidConfigurationException
import com.dranotix.prepurchase.internal.LocationMarketModel
import com.dranotix.prepurchase.internal.PrePurchaseDataStore
import com.dranotix.prepurchase.internal.extensions.showErrorDialog
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.util.extractTitle
import com.dranotix.prepurchase.util.isIdentity
import com.dranotix.prepurchase.util.isIntentAvailable
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.util.setScrollBehavior
import com.dranotix.prepurchase.util.updateMaxWidth
import com.dranotix.prepurchase.util.updateVisibility
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import com.dranotix.prepurchase.viewmodel.PrePurchaseViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import java.net.URL
import java.util.Locale
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * Path segments handed to getPathValue to pull artist, venue and event IDs out of intercepted or
 * finished page URLs.
 */
private const val URL_ARTIST = "/artist/"
private const val URL_VENUE = "/venue/"
private const val URL_EVENT = "/event/"
/**
 * Top margin used whenever the hero is shown, so the web content sits directly under the expanded
 * app bar instead of below the status-bar inset.
 */
private const val NO_TOP_MARGIN = 0
/**
 * adjustTitleMargin caps the hero title width for names longer than this many characters; a
 * 16-character name gets dimen_240, while a 15-character one passes 0.
 */
private const val MAX_WIDTH_NAME = 15

/**
 * Implements LocationUpdate so PrePurchaseSDK can push device locations in, and MenuProvider so
 * the hosting activity shows the favorite and share items while the view lifecycle is at least
 * CREATED.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {

    /**
     * Non-null access to the view binding, valid only from onCreateView until
     * cleanUpLayoutListeners sets _binding to null; a callback that runs after that throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentDiscoveryWebViewBinding? = null

    /**
     * Both IDs are filled in onCreate and are used only as fields of the analytics configurations
     * sent when the home, artist or venue page loads.
     */
    private var appID: String? = null
    private var appInstallerID: String? = null

    /**
     * Kept so that cleanUpLayoutListeners can detach it and drop the reference when the view is
     * destroyed.
     */
    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    /**
     * Created only by setupCountrySelector, in the TM app on the home page; otherwise it stays
     * null, and showBottomSheet then changes visibility without touching any sheet state.
     */
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var domain: String? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    /**
     * Current error dialog, kept so that onPause and onStop can dismiss it; each
     * displayErrorDialog call replaces the reference.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Looked up in onPrepareMenu. These stay null before the menu is prepared and after
     * onCreateMenu clears it, and in that case the menu updates below do nothing.
     */
    private var favoriteMenu: MenuItem? = null
    private var shareMenu: MenuItem? = null
    /**
     * Glide target for the sharp hero image; setHeroGlideTarget rebuilds it for each entity, and
     * it is cleared when the view is destroyed.
     */
    private var heroTarget: BitmapImageViewTarget? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null

    /**
     * setListeners passes the current value of each public listener to viewModel.onLoad once,
     * during setup; some, such as this one, are also read directly at the moment they are used.
     */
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

    /**
     * Set when an entity's details are loaded or a review URL is intercepted; shouldExpandHero
     * consumes and resets it after a detail page finishes loading.
     */
    private var expandAppBar: Boolean = false
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    /**
     * Assigned in getExtras; reading it before onViewCreated throws an
     * UninitializedPropertyAccessException.
     */
    internal lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    private var mActionBarBackgroundDrawable: Drawable? = null
    private var mBrandHomeAsUpIndicator: Drawable? = null
    /**
     * One-shot flag raised on every market change so that the next finished page clears web
     * history and back cannot return to the previous market's pages.
     */
    private var clearHistory = false
    /**
     * True from a page start or home load until the page finishes; while it is true, a location
     * for the current market stays pending instead of being pushed to the web view.
     */
    private var isPageLoading = false
    /**
     * Raised when an identity URL is intercepted; the cookiesSetLiveData observer reloads the page
     * once the OAuth cookies are saved, then lowers it.
     */
    private var reloadPage = false
    private var firstLaunch = true
    /**
     * At most one of artistID and venueID is non-empty at a time; getDiscoveryDetails uses them to
     * decide what to fetch, and both empty means the home page.
     */
    private var artistID = ""
    private var venueID = ""
    private var categoryID = ""
    private var cameFrom = ""
    /**
     * Captured by the insets listener and used as the web view's top margin when no hero is shown;
     * null before the first insets pass, which is treated as 0.
     */
    private var statusBarInsets: Insets? = null
    /**
     * Default colour until getExtras replaces it with the configured brand colour or a colour
     * resource.
     */
    private var brandColor = Color.parseColor("#1f262d")
    /**
     * Resolved from Koin under the PrepurchaseVM qualifier.
     */
    private val viewModel: PrePurchaseViewModel by viewModel(qualifier = named("PrepurchaseVM"))
    /**
     * Together with isSearch, selects the toolbar mode: home (isHome true), detail page (both
     * false) or search and browsing (isSearch true); menu contents, back handling and the
     * favorites refresh depend on it.
     */
    private var isHome: Boolean = true
    private var brandName = ""
    /**
     * Drawable resource for the home toolbar icon; when null, tm_menu is used.
     */
    private var homeActionDrawable: Int? = null
    private var isSearch: Boolean = false

    /**
     * Assigned inside the getExtras coroutine before setListeners passes it to the view model.
     */
    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI

    /** Authentication Builder */
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    /**
     * When present in the arguments, a TMAuthentication.Builder is resolved from Koin with these
     * params.
     */
    private var tmAuthenticationParams: TMAuthenticationParams? = null

    private val glide: RequestManager by inject()
    /**
     * Reset to true on every market change so that the locationUpdateLiveData observer drops the
     * first location update after a switch.
     */
    private var isFirstLocationJSCallBack = true
    /**
     * Required argument, assigned in getExtras; its absence throws
     * TmInvalidConfigurationException.
     */
    internal lateinit var tmPrePurchase: TMPrePurchase

    // Passes the access token of a successful login on to the view model
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // A missing extra falls back to an empty AccessTokenData, so onLoginSuccess
                    // still runs on RESULT_OK.
                    val data = result.data?.getParcelableExtra<AccessTokenData>("ACCESS_TOKEN_DATA")
                        ?: AccessTokenData()
                    viewModel.onLoginSuccess(data)
                    Timber.i("Login success")
                }
                // A cancelled or failed login is only logged; other result codes are ignored.
                Activity.RESULT_CANCELED -> Timber.i("Login Failed/Canceled")
            }
        }

    /**
     * The back callback is registered here because requireActivity is available once the fragment
     * is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("XXX-PrePurchaseBaseFragment SDK onAttach() invoked")

        // Registered with this fragment as lifecycle owner, so the callback takes part only while
        // the fragment is started and is dropped when it is destroyed.
        setOnBackPressedDispatcher()
    }

    /**
     * Registers for locations and resets the page-load counter, so the location push after a
     * finished home page counts from zero for this instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(requireContext())
        activity?.invalidateOptionsMenu()

        // brandName is still empty at this point because it is set only later in getExtras.
        appInstallerID = context?.packageName ?: brandName

        appID = "com.dranotix.prepurchase"

        // onStart and onResume register again if the SDK's listener has been cleared since then.
        PrePurchaseSDK.registerLocationListener(this)
        PrePurchaseSDK.pageLoadCount = 0
        Timber.i("XXX-PrePurchaseBaseFragment SDK onCreate() invoked")
    }

    /**
     * The binding must exist before adjustToFitSystemUI and setSupportedUrls, which both use the
     * view model or the views; decor fitting is turned off so content draws behind the system
     * bars.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDiscoveryWebViewBinding.inflate(inflater, container, false)
        shouldFitSystemUI(fit = false)
        adjustToFitSystemUI()
        setSupportedUrls()
        return binding.root
    }

    /**
     * Forwards the market to the view model, whose browsingMarket LiveData is observed in
     * setupMarketObserver; called from the country drop-down and the countryMarket observer.
     */
    internal fun updateBrowsingMarket(market: TMMarketDomain) {
        viewModel.updateBrowsingMarket(market)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The setup reads the binding and the view's lifecycle, so it runs once the view exists.
        getExtras()
    }

    // Builds the authentication from the builder, if one is set
    private suspend fun setAuthentication() {
        // When no builder was created (no TMAuthenticationParams argument), this assigns null,
        // which overwrites any value a host set before the view was created.
        tmAuthentication =
            tmAuthenticationBuilder?.build(requireActivity())
    }

    /**
     * The web view is hidden while a page loads and shown again when it finishes or when an event
     * URL is intercepted.
     */
    internal fun setWebViewVisibility(isVisible: Boolean) {
        binding.discoveryLayout.discoveryWebView.isVisible = isVisible
    }

    /**
     * Registers again if PrePurchaseSDK.locationlistener has been cleared since onCreate.
     */
    override fun onStart() {
        super.onStart()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStart(): LocationListener: ${PrePurchaseSDK.locationlistener}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
    }

    /**
     * Locks the activity to portrait while this fragment is resumed; onPause releases the lock.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Timber.i("XXX-PrePurchaseBaseFragment SDK onResume() invoked marketDomain: ${PrePurchaseSDK.currentMarketDomain}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
        shouldFitSystemUI(fit = false)

        // Applies a favorite change made elsewhere, only in the TM app on a detail page; a true
        // value marks the item as favorited, and the flag is reset to null either way so it is
        // applied once.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch &&
            FavoritesStateUtil.updatedFavoritesForDiscoveryEvent != null
        ) {
            if (FavoritesStateUtil.updatedFavoritesForDiscoveryEvent == true) {
                updateFavoriteMenu(true)
            }
            FavoritesStateUtil.updatedFavoritesForDiscoveryEvent = null
        }
    }

    /**
     * Releases the orientation lock and dismisses any open error dialog so it does not outlive the
     * pause.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        if (errorDialog != null) {
            errorDialog?.dismiss()
            errorDialog = null
        }
    }


    /**
     * Order matters: decor fitting is restored for the host, observers are detached while
     * viewLifecycleOwner is still available, the views and binding are torn down, and only then is
     * the SDK state destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onDestroyView() invoked")
        shouldFitSystemUI(fit = true)
        removeObservers()
        cleanUpLayoutListeners()
        PrePurchaseSDK.destroyPrePurchase()
    }

    /**
     * Clears Glide requests and detaches listeners before the views go away, removes the
     * JavaScript interface under the same name it was added with, then destroys the web view and
     * nulls the binding.
     */
    private fun cleanUpLayoutListeners() {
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
        binding.discoveryLayout.discoveryWebView.let { webView ->
            webView.setOnScrollChangeListener(null)
            webView.webChromeClient = null
            webView.destroyClient()
            webView.removeJavascriptInterface(viewModel.javascriptInterfaceName)
            webView.removeAllViews()
            webView.destroy()
        }
        binding.discoveryLayout.root.removeView(binding.discoveryLayout.discoveryWebView)
        binding.discoveryLayout.root.removeAllViews()
        binding.mainContent.removeAllViews()
        _binding = null
        countrySwitchBottomSheetBehavior = null
    }

    /**
     * newInstance creates the fragment without arguments; the caller must still supply a Bundle
     * holding TMPrePurchase and TMPrePurchaseWebsiteConfiguration under their class names, or
     * getExtras throws.
     */
    companion object {
        private const val KEY_ARTIST_ID = "artist_id"
        private const val KEY_VENUE_ID = "VENUE_ID"
        fun newInstance(): Fragment = PrePurchaseBaseFragment()
    }
    /**
     * Detaches the observers registered in setObservers; browsingMarket, observed in
     * setupMarketObserver, is left to LiveData's own removal when the view lifecycle is destroyed.
     */
    private fun removeObservers() {
        viewModel.discoveryStateLiveData.removeObservers(viewLifecycleOwner)
        viewModel.cookiesSetLiveData.removeObservers(viewLifecycleOwner)
        viewModel.token.removeObservers(viewLifecycleOwner)
        viewModel.shareLiveData.removeObservers(viewLifecycleOwner)
        viewModel.favoriteLiveData.removeObservers(viewLifecycleOwner)
        viewModel.visibilityLiveData.removeObservers(viewLifecycleOwner)
        viewModel.openLoginLiveData.removeObservers(viewLifecycleOwner)
        viewModel.loadEventDetailLiveData.removeObservers(viewLifecycleOwner)
        viewModel.webErrorLiveData.removeObservers(viewLifecycleOwner)
        viewModel.webAnalyticsLiveData.removeObservers(viewLifecycleOwner)
        viewModel.menuVisibilityLiveData.removeObservers(viewLifecycleOwner)
        viewModel.locationJSONString.removeObservers(viewLifecycleOwner)
        viewModel.locationUpdateLiveData.removeObservers(viewLifecycleOwner)
        viewModel.countryMarket.removeObservers(viewLifecycleOwner)
        viewModel.searchLiveData.removeObservers(viewLifecycleOwner)
        viewModel.shareLiveData.removeObservers(viewLifecycleOwner)
        viewModel.errorLiveData.removeObservers(viewLifecycleOwner)
        viewModel.abstractEntityLiveData.removeObservers(viewLifecycleOwner)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reads the raw supported_urls JSON into an ArraySupportedUrl on the main thread and hands it
     * to the view model; malformed JSON makes Gson throw here, during onCreateView.
     */
    private fun setSupportedUrls() {
        val inputStream = resources.openRawResource(R.raw.supported_urls)
        val jsonString = inputStream.bufferedReader().use {
            it.readText()
        }
        val gson = Gson()
        val jsonModel = gson.fromJson(jsonString, ArraySupportedUrl::class.java)
        viewModel.didSetSupportedUrls(jsonModel)
    }

    /**
     * Each emission shows the progress bar, refreshes the flag from the SDK's current market
     * rather than the emitted value, and reloads the home page only when no artist or venue is
     * selected.
     */
    private fun setupMarketObserver() {
        viewModel.browsingMarket.observe(viewLifecycleOwner) {
            updateProgressBarVisibility(true)
            binding.countryPickerLayout.ivCountrySelector.background =
                CountrySelectorUtils.getCountryFlag(
                    PrePurchaseSDK.currentMarketDomain,
                    requireContext()
                )
            // The country selector is only shown inside the TM app and when enabled in the configuration
            binding.countryPickerLayout.ivCountrySelector.visibility =
                if (PrePurchaseSDK.checkIfTmApp(requireContext())) (if (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE) else View.GONE
            // Both IDs empty means the home page, so the app bar is collapsed and the home toolbar
            // restored before loading home for the current market.
            if (artistID.isEmpty() && venueID.isEmpty()) {
                binding.appbar.setExpanded(false)
                setupToolbarHome(homeActionDrawable)
                loadDiscoveryHome(PrePurchaseSDK.currentMarketDomain)
            }
        }
    }

    /**
     * Passing false lets the fragment draw edge to edge during create and resume; onDestroyView
     * passes true to give the host back its normal layout.
     */
    private fun shouldFitSystemUI(fit: Boolean) {
        Timber.i("XXX-PrePurchaseBaseFragment SDK Should Window fit Decor: $fit")
        activity?.window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, fit)
        }
    }

    /**
     * The listener on the toolbar sizes the ICCP header to the toolbar height, lifts the web view
     * above the navigation bar and pushes the toolbar below the status bar; for example, a 24 px
     * status-bar inset gives the toolbar a 24 px top margin.
     */
    private fun adjustToFitSystemUI() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarPrepurchase) { view, windowInsets ->
            statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val webViewLayoutParams = binding.discoveryLayout.discoveryWebView.layoutParams as ViewGroup.MarginLayoutParams
            val viewLayoutParams = binding.toolbarPrepurchase.layoutParams as ViewGroup.MarginLayoutParams
            val iccpHomepageHeaderLayoutParams = binding.discoveryLayout.iccpHomePageHeaderView.layoutParams
            iccpHomepageHeaderLayoutParams.height = viewLayoutParams.height
            binding.discoveryLayout.iccpHomePageHeaderView.layoutParams = iccpHomepageHeaderLayoutParams
            binding.discoveryLayout.discoveryWebView.let {
                webViewLayoutParams.bottomMargin = navigationBarInsets.bottom
                it.layoutParams = webViewLayoutParams
            }
            view.let {
                viewLayoutParams.topMargin = statusBarInsets?.top ?: 0
                it.layoutParams = viewLayoutParams
            }
            // Returning CONSUMED stops these insets from reaching the toolbar's children.
            WindowInsetsCompat.CONSUMED
        }
    }
    /**
     * The two required arguments are read synchronously and throw TmInvalidConfigurationException
     * when missing or of another type; the rest of the setup runs in a lifecycleScope coroutine
     * because setAuthentication suspends.
     */
    private fun getExtras() {
        // The typed getParcelable overload is only available from API 33 on.
        tmPrePurchase = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(TMPrePurchase::class.java.name, TMPrePurchase::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMPrePurchase::class.java.name) as? TMPrePurchase
            }
        } ?: throw TmInvalidConfigurationException()
        tmPrePurchaseWebsiteConfiguration = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(
                    TMPrePurchaseWebsiteConfiguration::class.java.name,
                    TMPrePurchaseWebsiteConfiguration::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMPrePurchaseWebsiteConfiguration::class.java.name)
                    as? TMPrePurchaseWebsiteConfiguration
            }
        } ?: throw TmInvalidConfigurationException()
        // Optional argument; a null value leaves both the builder and tmAuthentication without
        // authentication.
        tmAuthenticationParams = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(TMAuthenticationParams::class.java.name, TMAuthenticationParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMAuthenticationParams::class.java.name) as? TMAuthenticationParams
            }
        }
        if (tmAuthenticationParams != null) {
            tmAuthenticationBuilder = getKoin().get(TMAuthentication.Builder::class) {
                parametersOf(tmAuthenticationParams)
            }
        }
        // Authentication is built first because both the market lookup and setupWebView read its
        // locale, and the discovery API must exist before setListeners passes it on.
        lifecycleScope.launch {
            setAuthentication()
            // The inject delegate is lazy; the read on the next line resolves the API with
            // tmPrePurchase as its parameter.
            val discoveryAPI by inject<TMDiscoveryAPI>(
                parameters = { parametersOf(tmPrePurchase) }
            )
            tmDiscoveryAPI = discoveryAPI
            // Optional argument; when it is null, isCountrySelectorEnabled is not true and the
            // selector stays hidden.
            tmPrePurchaseCountryConfiguration = requireArguments().let { bundle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        TMPrePurchaseCountryConfiguration::class.java.name,
                        TMPrePurchaseCountryConfiguration::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(TMPrePurchaseCountryConfiguration::class.java.name)
                        as? TMPrePurchaseCountryConfiguration
                }
            }
            CountrySelectorUtils.countrySelectorConfiguration = tmPrePurchaseCountryConfiguration
            // A venue or attraction in the configuration seeds venueID or artistID, so
            // getDiscoveryDetails opens its details instead of the home page; any other entity
            // leaves both empty.
            when (val entity = tmPrePurchaseWebsiteConfiguration.abstractEntity) {
                is DiscoveryVenue -> venueID = entity.hostID
                is DiscoveryAttraction -> artistID = entity.hostID
                else -> {}
            }
            setBrandColor(tmPrePurchase.brandColor ?: ResourcesCompat.getColor(resources, R.color.tm_rebrand_status_bar_color, null))
            brandName = tmPrePurchaseWebsiteConfiguration.brandName ?: resources.getString(
                R.string.tm_app_name
            )
            homeActionDrawable = tmPrePurchase.brandToolBarActionIcon

            // First check the market of the authentication locale, else fall back to the website configuration.
            PrePurchaseSDK.currentMarketDomain = tmAuthentication?.configuration?.base?.localeString.toTMMarketDomain()
                ?: tmPrePurchaseWebsiteConfiguration.hostType
            // Kept as the web view's custom domain and used to strip the host from intercepted
            // URLs.
            domain = viewModel.getDiscoveryHost(PrePurchaseSDK.currentMarketDomain)
            // The progress tint uses brandColor, so it has to follow setBrandColor.
            setProgressColor()
            setWebViewVisibility(false)
            updateProgressBarVisibility(true)
            // The JavaScript interface and web view listener are installed before the observers
            // start receiving states.
            setupWebView()
            setupBaseToolbar()
            setToolbarNavigation()
            onScrollListener()
            // Runs while isHome still holds its initial true, so the selector is set up on the
            // first view.
            setupCountrySelector()
            setObservers()
            setUpMenu()
            setListeners()
            setCollapsableListener()
            setIgniteLayoutVisibility()
            getDiscoveryDetails()
            // Registered last, so its first emission finds the toolbar, web view and IDs already
            // set up.
            setupMarketObserver()
        }
    }

    /**
     * Maps the app bar offset to the detail title's alpha: offset 0 (expanded) gives 0, and offset
     * -totalScrollRange gives 1; with a range of 400, an offset of -100 gives 0.25.
     */
    private fun setCollapsableListener() {
        offsetChangedListener =
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                Timber.i("XXX-PrePurchaseBaseFragment SDK OnOffsetChanged invoked")
                val totalScrollRange: Int = binding.appbar.totalScrollRange
                val changeInAlpha = verticalOffset.toFloat() / -(totalScrollRange)
                binding.globalDetailLayout.toolbarTitle.alpha =
                    changeInAlpha.coerceIn(0.0f, 1.0f)
            }
        offsetChangedListener?.let {
            binding.appbar.addOnOffsetChangedListener(it)
        }
    }

    private fun setObservers() {
        with(viewModel) {
            // Reloads only after an identity URL was intercepted, and raises the page-load limit
            // to SIGNED_IN first, which delays the location push in PageFinished.
            cookiesSetLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment cookiesSetLiveData called")
                if (reloadPage) {
                    reloadPage = false
                    PrePurchaseSDK.pageLoadCountLimit = DiscoveryWebPageLoads.SIGNED_IN
                    binding.discoveryLayout.discoveryWebView.reload()
                }
            }

            // Each token pair becomes cookie params for the current market; a null pair or null
            // part is sent as an empty string.
            token.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment token livedata called")
                val params = SavePrepurchaseCookieParams(
                    PrePurchaseSDK.currentMarketDomain,
                    it?.first ?: "",
                    it?.second ?: ""
                )
                viewModel.saveOAuthCookies(params)
            }

            // Storing the state on the view model lets updateMenuVisibility apply it again after
            // the menu is rebuilt.
            favoriteLiveData.observe(viewLifecycleOwner) {
                viewModel.showFavoritesState = it
                Timber.i("XXX-PrePurchaseFragment favoriteLiveData called value: " + it)
                updateFavoriteMenu(this@PrePurchaseBaseFragment.viewModel.showFavoritesState)
            }

            // contentIfNotConsumed hands each event out once, so a new view's observer does not
            // replay an old visibility change.
            visibilityLiveData.observe(viewLifecycleOwner) {
                it.contentIfNotConsumed?.let { visibilityPair ->
                    updateToolbarVisibility(visibilityPair.second)
                }
            }

            discoveryStateLiveData.observe(viewLifecycleOwner) {
                // Handles each state reported by the discovery web view
                it.contentIfNotConsumed?.let { statePair ->
                    Timber.i("Current State: ${statePair.first} URL: ${statePair.second}")
                    when (statePair.first) {
                        // On the home page, history is cleared so back leaves discovery through
                        // the navigation listener instead of returning to earlier pages.
                        TMDiscoveryState.BrowsingDiscovery -> {
                            viewModel.currentPage = statePair.first
                            Timber.i("XXX-PrePurchaseFragment BrowsingDiscovery state")
                            binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
                            binding.discoveryLayout.discoveryWebView.clearHistory()
                            setupToolbarHome(homeActionDrawable)
                        }

                        // Detail pages use the transparent toolbar with the favorite and share
                        // menu.
                        TMDiscoveryState.BrowsingArtistDetailsPage -> {
                            viewModel.currentPage = statePair.first
                            setToolbarNotHome(true)
                        }

                        TMDiscoveryState.BrowsingVenueDetailsPage -> {
                            viewModel.currentPage = statePair.first
                            setToolbarNotHome(true)
                        }

                        // Results and review pages switch to search mode without a hero; a review
                        // page takes its title from the loaded entity's name, falling back to the
                        // title extracted from the URL.
                        TMDiscoveryState.BrowsingResults, TMDiscoveryState.ReviewPageSuccess -> {
                            viewModel.currentPage = statePair.first
                            isSearch = true
                            expandAppBar = false
                            val title: String = if (statePair.first == TMDiscoveryState.ReviewPageSuccess) {
                                    viewModel.discoveryAbstractData?.name?:extractTitle(statePair.second)
                                }
                            else{
                                extractTitle(statePair.second)
                            }
                            // Without a hero, the content is pushed below the status bar.
                            setWebViewTopMargin(statusBarInsets?.top ?: 0)
                            setBrowsingView(title)
                            setToolbarNotHome(false)
                        }

                        // Recording ReviewPage makes onCreateMenu clear the menu for this page.
                        TMDiscoveryState.ReviewPage -> {
                            viewModel.updateMenuVibility(false)
                            viewModel.currentPage = statePair.first
                        }

                        // Opens the URL in another app when one can handle it; otherwise it stacks
                        // a WebViewFragment over the activity content with a back-stack entry, so
                        // back returns here, and reports the URL as unsupported.
                        TMDiscoveryState.ExternalURL -> {
                            updateProgressBarVisibility(false)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(statePair.second))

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

                        // Collapses the bar and shows the progress bar, then routes the URL by the
                        // first matching type: identity starts OAuth, event opens event details,
                        // attraction or venue loads native details, review and search load in the
                        // web view with their own setup, and anything else loads as is.
                        TMDiscoveryState.InterceptUrl -> {
                            hideCountrySelector()
                            binding.appbar.setExpanded(false, true)
                            binding.countryPickerLayout.ivTmLogo.visibility = View.GONE
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            if (statePair.second.isNotEmpty()) {
                                val uri: Uri = statePair.second.toUri()
                                when {
                                    uri.toString().isIdentity() -> {
                                        // The reload happens later in the cookiesSetLiveData
                                        // observer, once the OAuth cookies are saved.
                                        reloadPage = true
                                        viewModel.getOAuth() //OAuth step
                                    }
                                    uri.toString().isEvent() -> {
                                        interceptEvent(statePair)
                                    }
                                    uri.toString().isAttraction() || uri.toString().isVenue()->{
                                        getLegacyID(statePair)
                                    }
                                    uri.toString().isReview() -> {
                                        expandAppBar = true
                                        // Alpha 1 out of 255 leaves the toolbar background almost
                                        // transparent while the review page loads.
                                        mActionBarBackgroundDrawable?.alpha = 1
                                        viewModel.currentPage = TMDiscoveryState.ReviewPage
                                        // Passes everything after the first occurrence of the
                                        // domain followed by a slash; when that text is not in the
                                        // URL, substringAfter returns the whole URL.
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

                        // Marks the page as loading so that a location for the current market
                        // waits; URL() throws MalformedURLException for a string it cannot parse.
                        TMDiscoveryState.PageStarted -> {
                            Timber.i("Started Loading URL: ${statePair.second}")
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            viewModel.onPageStarted(URL(statePair.second))
                            isPageLoading = true
                        }

                        // Restores the page UI, loads native details if the URL names a new artist
                        // or venue, and applies the one-shot history clear and hero expansion.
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
                            // On the home screen, a pending location is pushed only once more
                            // pages have finished than the limit allows; with a count of 1, it
                            // goes out on the second finished page.
                            PrePurchaseSDK.pageLoadCount++
                            if (PrePurchaseSDK.isDiscoveryHomeScreen && PrePurchaseSDK.pageLoadCount > PrePurchaseSDK.pageLoadCountLimit.count) {
                                // International markets get no location push, but the payload and
                                // counter are still reset below.
                                PrePurchaseSDK.currentLocationPayload?.let {
                                    Timber.i("XXX-PrePurchaseBaseFragment SDK TMDiscoveryState.PageFinished currentLocationPayload: "+it)
                                    if (it.isNotBlank() && !PrePurchaseSDK.currentMarketDomain.isInternational()) {
                                        binding.discoveryLayout.discoveryWebView.updateLocation(
                                            it
                                        )

                                            Timber.i("XXX-PrePurchaseBaseFragment SDK TMDiscoveryState.PageFinished marketDomain: "+PrePurchaseSDK.currentMarketDomain)
                                    }
                                }
                                PrePurchaseSDK.pageLoadCount = 0
                                PrePurchaseSDK.currentLocationPayload = null
                            }

                        }

                        // Location requests from the page are forwarded to the view model for a
                        // native answer.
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

            // The event is consumed even when tmAuthentication is null, in which case no login
            // screen opens.
            openLoginLiveData.observe(viewLifecycleOwner) {
                it?.contentIfNotConsumed?.let {
                    tmAuthentication?.let { tm ->
                        loginLauncher.launch(tm.getLoginIntent(requireActivity()))
                    }
                }
            }

            loadEventDetailLiveData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotConsumed?.let {
                    Timber.i("DISCO WEB $it")
                    viewModel.openEventDetails(it)
                }
            }

            // Reports the failing URL, or an empty string when the web view has none.
            webErrorLiveData.observe(viewLifecycleOwner) {
                Timber.i("DISCO WEB Error $it")
                viewModel.onError(binding.discoveryLayout.discoveryWebView.url ?: "", it.toString())
            }

            // ViewPage events go to onViewPage; every other analytics state is treated as a user
            // action.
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

            // Also shows the toolbar; favorite needs the TM app, and share needs the configuration
            // flag; both items stay null until onPrepareMenu finds them.
            menuVisibilityLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseFragment menuVisibilityLiveData observe value: "+it)
                updateToolbarVisibility(true)
                favoriteMenu?.isVisible = it && PrePurchaseSDK.checkIfTmApp(requireContext())
                shareMenu?.isVisible =
                    it && tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
            }

            // Parses the location, serialises it back as the pending payload and maps its country
            // code to a market; an unknown code makes valueOf throw, which is caught and logged
            // with nothing changed.
            locationJSONString.observe(viewLifecycleOwner) {
                Timber.i("ABC-PrePurchaseFragment SDK locationJSONString viewmodel observe location: $it")
                try {
                    val locationPayload = it
                    val model = Gson().fromJson(
                        locationPayload,
                        LocationMarketModel::class.java
                    )
                    val queryString = Gson().toJson(model)

                    // The code is upper-cased with Locale.ROOT so the enum lookup does not depend
                    // on the device locale.
                    val currentMarket = TMMarketDomain.valueOf(model.countryCode.uppercase(
                        Locale.ROOT))
                    dropDown?.onMarketUpdate(currentMarket)

                    PrePurchaseSDK.currentLocationPayload = queryString
                    Timber.i("Location JSON String invoked, market Payload $queryString")
                    // A code equal to the current market's name, ignoring case, counts as the same
                    // market; for a non-international market, the location is pushed now, or kept
                    // pending for PageFinished while a page is loading.
                    if (PrePurchaseSDK.currentMarketDomain.name.equals(model.countryCode, true) && !currentMarket.isInternational()) {
                        if (!isPageLoading && !PrePurchaseSDK.currentMarketDomain.isInternational()) {
                            Timber.i("Location JSON String invoked, updating location for current Market")
                            Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: $model")
                            Timber.i("Current Webview URL: ${binding.discoveryLayout.discoveryWebView.url}")
                            binding.discoveryLayout.discoveryWebView.updateLocation(PrePurchaseSDK.currentLocationPayload?:"")
                            PrePurchaseSDK.currentLocationPayload = null
                        }
                    } else {
                        //Change Market to New Market
                        Timber.i("Location JSON String invoked, changing markets")
                        Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: ${model.countryCode}")
                        // Switching markets keeps the payload pending, so PageFinished can push it
                        // after the new home page has loaded enough pages.
                        isFirstLocationJSCallBack = true
                        PrePurchaseSDK.currentMarketDomain = currentMarket
                        clearHistory = true
                        domain = (viewModel.getDiscoveryHost(currentMarket))
                        binding.countryPickerLayout.ivCountrySelector.background = CountrySelectorUtils.getCountryFlag(
                            currentMarket,
                            requireContext()
                        )

                        // When a non-home screen is being launched, the market and domain still
                        // change but the home page is not loaded.
                        if(!PrePurchaseSDK.launchingNonDiscoveryHomeScreen){
                            loadDiscoveryHome(currentMarket)
                        }
                    }
                } catch (e: Exception) {
                    Timber.i("Could not get Location Model", e)
                }
            }


            // Each event is delivered once; apart from the first one after a market change, it
            // goes to onDidUpdateLocation.
            locationUpdateLiveData.observe(viewLifecycleOwner) {
                it.contentIfNotConsumed?.let {
                    // The first location callback after a market change is skipped
                    if (isFirstLocationJSCallBack) {
                        isFirstLocationJSCallBack = false
                    } else {
                        viewModel.onDidUpdateLocation(it)
                    }
                }
            }

            // A null market is ignored; otherwise the SDK market, flag, selector visibility,
            // listener and browsing market are updated before home is reloaded with a history
            // clear pending.
            countryMarket.observe(viewLifecycleOwner) {
                it?.let { market ->
                    PrePurchaseSDK.currentMarketDomain = market
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(
                            PrePurchaseSDK.currentMarketDomain,
                            requireContext()
                        )

                    binding.countryPickerLayout.ivCountrySelector.isVisible =
                        PrePurchaseSDK.checkIfTmApp(requireContext()) && (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled
                            ?: false)

                    tmPrePurchaseCountryPickerListener?.onMarketChange(market)
                    Timber.i("XXX-PrePurchaseBaseFragment SDK Selected Market Browsing Domain: "+market)

                    updateBrowsingMarket(market)

                    clearHistory = true
                    // The first location callback for the new market will be dropped by the
                    // locationUpdateLiveData observer.
                    isFirstLocationJSCallBack = true
                    loadDiscoveryHome(market)
                }
            }


            searchLiveData.observe(viewLifecycleOwner) {
                binding.discoveryLayout.discoveryWebView.showSearch()
            }

            // Shares the emitted text as text/plain through the system chooser.
            shareLiveData.observe(viewLifecycleOwner) {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_TEXT, it
                )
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

            // Each entity is loaded once into the hero and its artist or venue page.
            abstractEntityLiveData.observe(viewLifecycleOwner) {
                it.contentIfNotConsumed?.let { abstractEntity ->
                    loadDiscovery(abstractEntity);
                }
            }
        }
    }

    /**
     * The event ID is the path value after /event/, and the country is the current market's name;
     * an empty ID shows an EventDetails error dialog instead of opening details.
     */
    private fun interceptEvent(eventUrl: Pair<TMDiscoveryState, String>) {
        val (_, url) = eventUrl
        val eventId = url.getPathValue(URL_EVENT).orEmpty()
        val eventCountry = PrePurchaseSDK.currentMarketDomain.name
        val eventDetail = EventDetail(
            eventId,
            eventCountry
        )
        // The web view is shown again and the progress bar hidden, because this intercepted URL is
        // not loaded in the web view.
        setWebViewVisibility(true)
        updateProgressBarVisibility(false)
        if (eventId.isNotEmpty()) {
            viewModel.openEventDetails(eventDetail)
        } else {
            displayErrorDialog(Pair(Exception(getString(R.string.could_not_load_event_details)), DiscoveryAPIError.EventDetails))
        }
    }

    /**
     * Hides both the flag button and its pointer bubble.
     */
    private fun hideCountrySelector() {
        binding.countryPickerLayout.ivCountrySelector.visibility = View.GONE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
    }

    /**
     * Shows the toolbar title for browsing and hides the hero and the country selector.
     */
    private fun setBrowsingView(title: String) {
        // Collapsing the bar and turning off scroll behaviour keeps the hero out of view while
        // browsing.
        binding.appbar.setExpanded(false, true)
        binding.setScrollBehavior(false)
        with(binding.countryPickerLayout) {
            ivTmLogo.visibility = View.GONE
            toolbarTitle.text = title
            toolbarTitle.visibility = View.VISIBLE
        }
        hideCountrySelector()
        cleanUpHero()
        viewModel.updateMenuVibility(false)
        Timber.i("XXX-PrePurchaseFragment setBrowsingView")
        // International markets keep the ICCP header in browsing mode; other markets hide it.
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
    }

    /**
     * Clearing both IDs makes the market observer and getDiscoveryDetails treat the page as home.
     */
    private fun cleanUpHero() {
        artistID = ""
        venueID = ""
        binding.globalDetailLayout.toolbarTitle.text = null
        binding.collapsingHero.tvHeroTitle.text = null
        binding.collapsingHero.ivIgniteHeroImage.setImageDrawable(null)
        binding.appbar.setExpanded(false, true)
    }

    /**
     * Loads a URL path relative to the current custom domain.
     */
    private fun loadDiscoveryInterceptedUrl(url: String) {
        binding.discoveryLayout.discoveryWebView.loadInterceptedPage(url)
    }

    /**
     * Expands only when a detail page has finished; a flag raised for a review page waits until a
     * detail page loads, and it is reset once used.
     */
    private fun shouldExpandHero() {
        if (expandAppBar && (
                viewModel.currentPage == TMDiscoveryState.BrowsingArtistDetailsPage ||
                    viewModel.currentPage == TMDiscoveryState.BrowsingVenueDetailsPage
                )
        ) {
            setWebViewTopMargin(NO_TOP_MARGIN)
            binding.setScrollBehavior(true)
            binding.appbar.setExpanded(expandAppBar, true)
            expandAppBar = false
        }
    }

    /**
     * One-shot: runs after the first page that finishes following a market change.
     */
    private fun shouldClearHistory() {
        if (clearHistory) {
            clearHistory = false
            binding.discoveryLayout.discoveryWebView.clearHistory()
        }
    }

    /**
     * Sets the margin on the discovery layout root, not on the web view itself, so the header
     * moves with it.
     */
    private fun setWebViewTopMargin(topMargin: Int) {
        val params =
            binding.discoveryLayout.root.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        binding.discoveryLayout.root.layoutParams = params
    }

    /**
     * Reads the venue or artist ID from the URL path and loads its details.
     */
    private fun getLegacyID(urlPathId: Pair<TMDiscoveryState, String>) {
        // An empty path is ignored; any path that is not a venue is treated as an artist, and the
        // other ID is cleared so getDiscoveryDetails picks the right branch.
        val (_, path) = urlPathId
        if (path.count() > 0) {
            binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            if (path.isVenue()) {
                venueID = path.getPathValue(URL_VENUE)?.extractIDFromParameterURL() ?: ""
                artistID = ""
                getDiscoveryDetails()
            } else {
                artistID = path.getPathValue(URL_ARTIST)?.extractIDFromParameterURL() ?: ""
                venueID = ""
                getDiscoveryDetails()
            }
        }
    }

    /**
     * Detects in-page navigation to a different venue or artist after a page finishes and loads
     * its native details; the same ID or an empty one is ignored.
     */
    private fun checkIfNewId(url: String) {
        if (url.isVenue()) {
            val urlVenueID = url.getPathValue(URL_VENUE)?.extractIDFromParameterURL() ?: ""
            if (urlVenueID != venueID && urlVenueID.isNotEmpty()) {
                artistID = ""
                venueID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        } else if (url.isAttraction()) {
            val urlVenueID = url.getPathValue(URL_ARTIST)?.extractIDFromParameterURL() ?: ""
            if (urlVenueID != artistID && urlVenueID.isNotEmpty()) {
                venueID = ""
                artistID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        }
    }

    /**
     * The ID is used only for the cache lookup; getDiscoveryDetails reads the artistID or venueID
     * the caller has already set.
     */
    private fun retrieveEntityDetails(urlVenueID: String) {
        val discoveryAbstractEntity = viewModel.getAbstractEntity(urlVenueID)
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
        // a cached entity of the current market is reused, otherwise the details are fetched
        if (discoveryAbstractEntity?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
            viewModel.updateCurrentAbstractEntity(discoveryAbstractEntity)
        } else {
            getDiscoveryDetails()
        }
    }

    /**
     * Stores the entity, builds the hero, then loads the artist page for attractions and the venue
     * page for every other entity type.
     */
    private fun loadDiscovery(abstractEntity: DiscoveryAbstractEntity) {
        binding.appbar.setExpanded(false, true)
        viewModel.setAbstractEntity(abstractEntity)
        setUpHero(abstractEntity)
        // Uses hostID when it is non-empty, otherwise discoveryID, otherwise an empty string; for
        // example, a null hostID and a discoveryID of "K1" give "K1".
        val discoveryID =
            if (abstractEntity.hostID.isNullOrEmpty()) abstractEntity.discoveryID ?: ""
            else abstractEntity.hostID
                ?: tmPrePurchaseWebsiteConfiguration.abstractEntity?.hostID ?: ""
        // The hero expands in shouldExpandHero once the detail page finishes loading.
        expandAppBar = true
        if (abstractEntity is DiscoveryAttraction) {
            loadDiscoveryArtist(discoveryID, brandColor)
        } else {
            loadDiscoveryVenue(discoveryID, brandColor)
        }
    }

    /**
     * Attractions use their prismic image or the first metadata image, and venues the image URL
     * from the view model; the image is loaded twice, sharp into heroTarget and blurred into the
     * background view, each falling back to venue_img on error.
     */
    private fun setUpHero(abstractEntity: DiscoveryAbstractEntity) {
        var imageURL: String? = null
        if (abstractEntity is DiscoveryAttraction) {
            imageURL = abstractEntity.prismicImage
                ?: abstractEntity.imageMetadataList?.firstOrNull()?.url
        } else {
            imageURL = viewModel.getVenueImgSrcURL(requireContext())
        }
        // heroTarget must be built before the first Glide load, which dereferences it with !!.
        adjustTitleMargin(abstractEntity)
        setHeroGlideTarget(abstractEntity)
        glide
            .asBitmap()
            .load(imageURL)
            .error(R.drawable.venue_img)
            .apply(RequestOptions.noTransformation())
            .into(heroTarget!!)
        val options = RequestOptions()
        options.transform(BlurTransformation(100))
        glide
            .setDefaultRequestOptions(options)
            .load(imageURL)
            .error(R.drawable.venue_img)
            .into(binding.collapsingHero.ivIgniteHeroImageBlur)

        // The content descriptions are filled in even when the name is null, using an empty
        // string.
        binding.globalDetailLayout.toolbarTitle.apply {
            contentDescription = getString(R.string.title_description, abstractEntity.name ?: "")
            text = abstractEntity.name
        }
        binding.collapsingHero.tvHeroTitle.apply {
            contentDescription =
                getString(R.string.hero_title_description, abstractEntity.name ?: "")
            text = abstractEntity.name ?: ""
        }
        // Scrolling and a zero top margin let the web content sit under the expanded hero.
        binding.setScrollBehavior(true)
        setWebViewTopMargin(NO_TOP_MARGIN)
    }

    /**
     * When the bitmap arrives, the target also sets the image's content description from the
     * entity name.
     */
    private fun setHeroGlideTarget(abstractEntity: DiscoveryAbstractEntity) {
        heroTarget = object : BitmapImageViewTarget(binding.collapsingHero.ivIgniteHeroImage) {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                super.onResourceReady(resource, transition)
                binding.collapsingHero.ivIgniteHeroImage.apply {
                    contentDescription =
                        getString(R.string.image_description, abstractEntity.name ?: "")
                    setImageBitmap(resource)
                }
            }
        }
    }

    private fun adjustTitleMargin(abstractEntity: DiscoveryAbstractEntity) {
        // long names get a limited hero title width
        val textSize = if ((abstractEntity.name?.length ?: 0) > MAX_WIDTH_NAME) {
            // The capped width comes from the dimension resource and is truncated to an Int below.
            resources.getDimension(R.dimen.dimen_240)
        } else {
            0f
        }
        updateMaxWidth(binding.collapsingHero.tvHeroTitle, textSize.toInt())
    }

    /**
     * Shows the error retrieving data dialog for the given error.
     */
    private fun displayErrorDialog(
        message
        : Pair<Exception, DiscoveryAPIError>
    ) {
        // The error enum's name is used as the dialog tag and the exception message as its detail;
        // the button dismisses the dialog and logs the exception.
        errorDialog = showErrorDialog(
            this,
            message.second.name,
            R.string.sorry,
            R.string.error_retrieving_data,
            R.string.tm_ok,
            message.first.message,
            { _, _ ->
                errorDialog?.dismiss()
                Timber.w(message.first, message.second.name)
            }
        )
        errorDialog?.show()
    }

    /**
     * In the TM app home page, watches whether the country dialog feature was interacted with.
     */
    private fun checkDialogDismissal() {
        // Only in the TM app on the home page; the pointer layout stays visible until the stored
        // dialog flag reads true.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            // Collection runs on the view lifecycle scope, so it stops when the view is destroyed;
            // each call starts another collector.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
                    .collectLatest { isInteracted ->
                        binding.countryPickerLayout.pointerLayout.root.visibility =
                            if (isInteracted) View.GONE else View.VISIBLE
                    }
            }
        }
    }
    private fun checkPointerDismissal() {
        // Shows the pointer whenever the COUNTRY_POINTER flag emits true, only in the TM app on
        // the home page.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN).collectLatest { interacted ->
                    if (interacted) {
                        showCountryPointer()
                    }
                }
            }
        }
    }

    private fun showCountryPointer() {
        binding.countryPickerLayout.pointerLayout.root.isVisible = true
    }

    private fun updateToolbarVisibility(visibility: Boolean) {
        binding.toolbarPrepurchase.isVisible = visibility
    }

    private fun updateProgressBarVisibility(visibility: Boolean) {
        binding.progressBar.isVisible = visibility
    }

    /**
     * The hero title background is shown only in the TM app, and the app bar starts collapsed.
     */
    private fun setIgniteLayoutVisibility() {
        updateVisibility(
            binding.collapsingHero.vTitleBackground, PrePurchaseSDK.checkIfTmApp(
                requireContext()
            ).run { if (this) View.VISIBLE else View.GONE }
        )
        binding.appbar.setExpanded(false)
    }

    /**
     * An artist ID takes precedence over a venue ID; a cached artist is reused only when it
     * belongs to the current market, while a cached venue is reused whenever one exists, and
     * anything else is fetched.
     */
    private fun getDiscoveryDetails() {
        lifecycleScope.launch {
            when {
                artistID.isNotEmpty() -> {
                    setToolbarNotHome(true)
                    val artistData = viewModel.getAbstractEntity(artistID)
                    if (artistData?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
                        viewModel.updateCurrentAbstractEntity(artistData)
                    } else {
                        viewModel.fetchAttractionData(artistID)
                    }
                }

                venueID.isNotEmpty() -> {
                    setToolbarNotHome(true)
                    val venueData = viewModel.getAbstractEntity(venueID)
                    if (venueData != null) {
                        viewModel.updateCurrentAbstractEntity(venueData)
                    } else {
                        viewModel.fetchVenueData(venueID)
                    }
                }

                else -> {
                    Timber.i("XXX-PrePurchaseFragment getDiscoveryDetails() called and returned")
                }
            }
        }
    }


    /**
     * The toolbar's navigation icon goes through the same path as the home menu item.
     */
    private fun setToolbarNavigation() {
        binding.toolbarPrepurchase.setNavigationOnClickListener { onActionPressed() }
    }

    /**
     * Installs the toolbar as the support action bar with the brand icon, or tm_menu when none is
     * configured, and hides the default title.
     */
    private fun setupBaseToolbar() {
        (activity as? AppCompatActivity)?.apply {
            mBrandHomeAsUpIndicator =
                ResourcesCompat.getDrawable(
                    this.resources,
                    homeActionDrawable ?: R.drawable.tm_menu,
                    this@PrePurchaseBaseFragment.activity?.theme
                )
            setSupportActionBar(binding.toolbarPrepurchase)
            supportActionBar?.setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    private fun onScrollListener() {
        onScrollChangedListener = View.OnScrollChangeListener { _, _, y, _, _ ->
            // set Appbar opacity
            val actionbarSize: Int =
                (activity as? AppCompatActivity)?.supportActionBar?.height ?: 0
            // Scroll y is clamped to the action-bar height and divided by it; with a height of 168
            // and y of 84, alpha is 0.5, which gives a background alpha of 127.
            val alpha: Float = y.coerceAtLeast(0).coerceAtMost(actionbarSize)
                .toFloat() / (actionbarSize)
            // Gives 1 at y = 0; for y ≥ 1 and a non-zero bar height, it is 1 / y, so y = 4 gives
            // 0.25 and the flag and pointer fade quickly.
            val slideOffsetAlpha: Float = if (y == 0) {
                1f
            } else {
                actionbarSize.coerceAtMost(1).coerceAtMost(y)
                    .toFloat() / (y)
            }
            // International markets keep the logo fully opaque; for the others, it fades in with
            // scrolling.
            applyHeaderAlpha(PrePurchaseSDK.currentMarketDomain, alpha)

            binding.countryPickerLayout.ivCountrySelector.alpha = slideOffsetAlpha
            binding.countryPickerLayout.pointerLayout.root.alpha = slideOffsetAlpha
            // Start appearing when y is zero
            mActionBarBackgroundDrawable?.alpha = (alpha * 0xFF).toInt()
        }
        binding.discoveryLayout.discoveryWebView.setOnScrollChangeListener(onScrollChangedListener)
    }

    /**
     * Adding the provider with viewLifecycleOwner at CREATED removes it automatically when the
     * view is destroyed; the menu is invalidated first.
     */
    private fun setUpMenu() {
        (requireActivity() as? MenuHost).run {
            this?.invalidateMenu()
            this?.addMenuProvider(
                this@PrePurchaseBaseFragment,
                viewLifecycleOwner,
                Lifecycle.State.CREATED
            )
        }
    }

    private fun setBrandColor(@ColorInt brandColor: Int) {
        this.brandColor = brandColor
    }




    /**
     * Does nothing when the activity is finishing; otherwise it switches to home mode, tells the
     * drawer listener and the SDK, and clears any hero.
     */
    private fun setupToolbarHome(@DrawableRes homeAsUpIndicatorDrawable: Int? = null) {
        if (activity?.isFinishing == true) return
        tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(true)
        PrePurchaseSDK.isDiscoveryHomeScreen = true
        cleanUpHero()
        updateToolbarVisibility(true)
        mBrandHomeAsUpIndicator =
            ResourcesCompat.getDrawable(
                this@PrePurchaseBaseFragment.resources,
                homeAsUpIndicatorDrawable ?: R.drawable.tm_menu,
                this@PrePurchaseBaseFragment.activity?.theme
            )

        // The brand background starts fully transparent; the scroll listener raises its alpha as
        // the page scrolls.
        mActionBarBackgroundDrawable =
            ColorDrawable(brandColor).apply {
                alpha = 0
            }
        isHome = true
        isSearch = false
        // Home has no hero, so scrolling is off and the content sits below the status-bar inset.
        binding.setScrollBehavior(false)
        setWebViewTopMargin((statusBarInsets?.top ?: 0))
        Timber.i("XXX-PrePurchaseFragment setupToolbarHome")
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
        binding.countryPickerLayout.apply {
            root.isVisible = true
            ivCountrySelector.isVisible = PrePurchaseSDK.checkIfTmApp(requireContext())
            toolbarTitle.text = null
            toolbarTitle.isVisible = false
        }
        // The status bar takes the brand colour on home, and the menu items are hidden.
        requireActivity().window.statusBarColor = brandColor
        viewModel.updateMenuVibility(false)
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbarPrepurchase)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
            supportActionBar?.setBackgroundDrawable(mActionBarBackgroundDrawable)
        }
    }


    /**
     * true means a detail page (transparent toolbar and status bar, detail title layout, menu
     * shown); false means search and browsing (brand colour, country picker layout carrying the
     * title, no menu).
     */
    private fun setToolbarNotHome(shouldShowMenu: Boolean) {
        activity?.let {
            if (!it.isFinishing) {
                tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(false)
                PrePurchaseSDK.isDiscoveryHomeScreen = false
                isHome = false
                // isSearch is set before hideICCPHeader runs, so search mode keeps the header
                // state that setBrowsingView chose.
                isSearch = !shouldShowMenu
                val actionBarBackgroundColor = if (shouldShowMenu) Color.TRANSPARENT else brandColor
                binding.appbar.visibility = View.VISIBLE
                updateToolbarVisibility(true)
                binding.countryPickerLayout.layout.visibility =
                    if (!shouldShowMenu) View.VISIBLE else View.GONE
                binding.globalDetailLayout.root.visibility =
                    if (shouldShowMenu) View.VISIBLE else View.GONE
                hideICCPHeader()
                (activity as? AppCompatActivity)?.apply {
                    mBrandHomeAsUpIndicator =
                        ResourcesCompat.getDrawable(
                            resources, R.drawable.ignite_back_button,
                            theme
                        )
                    // The background starts at alpha 0, and the scroll listener brings it in.
                    mActionBarBackgroundDrawable =
                        ColorDrawable(actionBarBackgroundColor).also { it.alpha = 0 }
                    setSupportActionBar(binding.toolbarPrepurchase)
                    this.supportActionBar?.setBackgroundDrawable(mActionBarBackgroundDrawable)
                    this.supportActionBar?.setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
                    viewModel.updateMenuVibility(shouldShowMenu)
                    requireActivity().window.statusBarColor = actionBarBackgroundColor
                    timber.log.Timber.i("Setting ToolBarNot Home with color: $actionBarBackgroundColor")
                    timber.log.Timber.i("Setting ToolBarNot Home with Activity: ${requireActivity()::class.java.name}")
                }
            }
        }
    }

    /**
     * The logo is visible only on the home page.
     */
    private fun setTMLogoVisibility() {
        binding.countryPickerLayout.ivTmLogo.let {
            if (isHome) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Used by the toolbar and the home menu item: steps back in web history, otherwise reports
     * that the pre-purchase screen was closed; unlike system back, it also works in search mode.
     */
    fun onActionPressed() {
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else {
            tmPrePurchaseNavigationListener?.onPrePurchaseClosed()
        }
    }

    private fun onBackPressed() {
        // In search mode, system back is swallowed: the callback stays enabled, so the press is
        // consumed with no action.
        if (isSearch) return
        else {
            if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
                shouldCollapseHero()
                updateProgressBarVisibility(true)
                binding.discoveryLayout.discoveryWebView.goBack()
            } else {
                // With no web history left, the host decides what system back does.
                tmPrePurchaseNavigationListener?.onPrePurchaseBackPressed()
            }
        }
    }

    /**
     * On a React tab URL, going back leaves the app bar as it is.
     */
    private fun shouldCollapseHero() {
        if (binding.discoveryLayout.discoveryWebView.url?.isReactTab() == true) {
            return
        }
        binding.appbar.setExpanded(false, true)
    }

    private fun setupWebView() {
        binding.discoveryLayout.discoveryWebView.setBrandName(brandName)
        // The interface name comes from the view model, so cleanUpLayoutListeners can remove it
        // under the same name.
        binding.discoveryLayout.discoveryWebView.addJavascriptInterface(
            viewModel.getDiscoveryJSInterface(),
            viewModel.javascriptInterfaceName
        )
        binding.discoveryLayout.discoveryWebView.setListener(viewModel)

        // Same precedence as in getExtras: the authentication locale's market first, then the
        // configured host type.
        val localeMarket = tmAuthentication?.configuration?.base?.localeString.toTMMarketDomain()
        viewModel.getDiscoveryHost(localeMarket ?: tmPrePurchaseWebsiteConfiguration.hostType)
            .let { domain ->
                binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            }

        // Lets the page use its own viewport width and start zoomed out to fit.
        binding.discoveryLayout.discoveryWebView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }

    /**
     * Points the web view at the market's host, sends a home-page analytics event with a fixed
     * logged-out status, and marks a load in progress before loading.
     */
    private fun loadDiscoveryHome(market: TMMarketDomain?) {
        binding.discoveryLayout.discoveryWebView.setCustomDomain(viewModel.getDiscoveryHost(market))
        googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                gaId = appInstallerID,
                appInstallerId = appInstallerID,
                appVersion = appID,
                screenName = ScreenName.HOME_PAGE,
                event = Event.PREPURCHASE,
                loginStatus = "Login Status: false"
            ),
            {
            },
            {
            }
        )
        timber.log.Timber.i("XXX-PrePurchaseBaseFragment SDK loadDiscoveryHome() invoked ")
        isPageLoading = true
        binding.discoveryLayout.discoveryWebView.loadHomePage()
    }

    private fun loadDiscoveryArtist(attractionId: String, brandColor: Int) {
        setBrandColor(brandColor)
        val pathUrl = getString(R.string.attraction_path, attractionId)
        // Returns early when the current URL already contains this artist path, so neither a
        // reload nor a duplicate analytics event happens.
        if (binding.discoveryLayout.discoveryWebView.url?.contains(pathUrl) == true) return
        googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                gaId = appInstallerID,
                appInstallerId = appInstallerID,
                appVersion = appID,
                screenName = ScreenName.ARTIST_PAGE,
                event = Event.PREPURCHASE,
                attractionId = attractionId,
                loginStatus = "Login Status: false"
            ),
            {
            },
            {
            }
        )
        binding.discoveryLayout.discoveryWebView.loadAttractionPage(pathUrl)
    }

    private fun loadDiscoveryVenue(venueId: String, brandColor: Int) {
        setBrandColor(brandColor)
        val pathUrl = resources.getString(R.string.venue_path, venueId)
        // Returns early when the current URL already contains this venue path, as with artists.
        if (binding.discoveryLayout.discoveryWebView.url?.contains(pathUrl) == true) return
        googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                gaId = appInstallerID,
                appInstallerId = appInstallerID,
                appVersion = appID,
                screenName = ScreenName.VENUE_PAGE,
                event = Event.PREPURCHASE,
                venueId = venueId,
                loginStatus = "Login Status: false"
            ),
            {
            },
            {
            }
        )
        binding.discoveryLayout.discoveryWebView.loadVenuePage(pathUrl)
    }

    private fun setProgressColor() {
        // SRC_IN tints the progress drawable with the brand colour while keeping its shape.
        val progressFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                brandColor,
                BlendModeCompat.SRC_IN
            )

        // Only the drawable in use is tinted, depending on whether the bar is indeterminate.
        if (binding.progressBar.isIndeterminate) {
            binding.progressBar.indeterminateDrawable?.colorFilter = progressFilter
        } else {
            binding.progressBar.progressDrawable?.colorFilter = progressFilter
        }
    }

    private fun applyHeaderAlpha(market: TMMarketDomain, alphaValue: Float) {
        binding.countryPickerLayout.ivTmLogo.alpha =
            if (market.isInternational()) 1f else alphaValue
    }

    /**
     * Hands the configuration, the listener values as they are at this moment, the discovery API
     * and the authentication to the view model in one call.
     */
    private fun setListeners() {
        viewModel.onLoad(
            tmPrePurchaseWebsiteConfiguration,
            tmPrePurchaseNavigationListener,
            tmPrePurchaseWebAnalyticsListener,
            tmPrePurchaseUserAnalyticsListener,
            tmPrePurchaseFavoritesListener,
            tmPrePurchaseShareListener,
            tmDiscoveryAPI,
            tmPrePurchaseCountryPickerListener,
            tmAuthentication
        )
    }

    private fun prepareFavoriteOptionsMenu(menu: Menu?) {
        timber.log.Timber.i("XXX-PrePurchaseFragment prepareFavoriteOptionsMenu called")
        // Both lookups return null when onCreateMenu cleared the menu, and updateMenuVisibility
        // then returns without changes.
        shareMenu = menu?.findItem(R.id.prepurchase_menu_item_share)
        favoriteMenu = menu?.findItem(R.id.prepurchase_menu_item_favorite)
        // The favorite item is shown only in the TM app on detail pages, not on home or in search.
        val isVisible = PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch
        updateMenuVisibility(
            favoriteItem = favoriteMenu,
            shareItem = shareMenu,
            isVisible = isVisible,
            isShareVisible = tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
        )
    }

    private fun shouldShowICCPHeader(market: TMMarketDomain) {
        val iccpView = binding.discoveryLayout.iccpHomePageHeaderView

        // International markets show the ICCP header with an opaque logo; the others hide the
        // header and start the logo transparent.
        if (market.isInternational()) {
            iccpView.visibility = View.VISIBLE
            binding.countryPickerLayout.ivTmLogo.alpha = 1.0f
            Timber.i("XXX-PrePurchaseFragment shouldShowICCPHeader true")

        } else {
            iccpView.visibility = View.GONE
            binding.countryPickerLayout.ivTmLogo.alpha = 0.0f
            Timber.i("XXX-PrePurchaseFragment shouldShowICCPHeader false")
        }
    }

    private fun hideICCPHeader() {
        Timber.i("XXX-PrePurchaseFragment hideICCPHeader")
        // In search mode, the header stays as setBrowsingView left it.
        if (!isSearch) {
            binding.discoveryLayout.iccpHomePageHeaderView.visibility = View.GONE
        }
    }


    /**
     * Sets the checked state, icon and content description together; does nothing when the menu
     * has not been prepared.
     */
    private fun updateFavoriteMenu(isFavorite: Boolean) {
        Timber.i("XXX-PrePurchaseFragment updateMenuVisibility isFavorite: $isFavorite favoriteMenu: $favoriteMenu")
        favoriteMenu?.let {
            if (isFavorite) {
                it.isChecked = true
                this.favoriteMenu?.setIcon(R.drawable.ignite_favorite_icon_filled)
                this.favoriteMenu?.contentDescription = getString(R.string.remove_favorite)
            } else {
                it.isChecked = false
                this.favoriteMenu?.setIcon(R.drawable.ignite_favorite_icon_empty)
                this.favoriteMenu?.contentDescription = getString(R.string.add_favorite)
            }
        }
    }

    private fun updateMenuVisibility(favoriteItem: MenuItem?, shareItem: MenuItem?, isVisible: Boolean, isShareVisible: Boolean) {
        Timber.i("XXX-PrePurchaseFragment updateMenuVisibility called")

        // Needs both items; a missing one skips the update, including the favorite-state refresh.
        if (favoriteItem == null || shareItem == null) {
            return
        }
        if (isShareVisible) {
            shareItem.isVisible = isShareVisible
        } else {
            shareItem.isVisible = isShareVisible
        }
        Timber.i("XXX-PrePurchaseFragment updateMenuVisibility isVisible: $isVisible")
        // Favorite visibility needs both the caller's flag and the TM app check.
        if (isVisible) {
            val isTMApp = PrePurchaseSDK.checkIfTmApp(requireActivity().applicationContext)
            favoriteItem.isVisible = isTMApp
        } else {
            favoriteItem.isVisible = false
        }
        // Applies the stored favorite state again, since the items may have just been recreated.
        updateFavoriteMenu(viewModel.showFavoritesState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.prepurchase_menu, menu)
        // Inflates and then clears the menu on home, search and review pages, so those pages show
        // no favorite or share items.
        if (isHome || isSearch || viewModel.currentPage == TMDiscoveryState.ReviewPage) {
            menu.clear()
        }
    }

    override fun onPrepareMenu(menu: Menu) {

        prepareFavoriteOptionsMenu(menu)

        super.onPrepareMenu(menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The home item follows the same path as the toolbar navigation icon; ids not handled
            // here return false so other providers can take them.
            android.R.id.home -> {
                onActionPressed()
                return true
            }
            R.id.prepurchase_menu_item_favorite -> {
                Timber.i("XXX-PrePurchaseFragment onMenuItemSelected called")
                viewModel.onFavoriteMenuItemClicked()
                return true
            }
            R.id.prepurchase_menu_item_share -> {
                viewModel.onShareMenuItemClicked()
                return true
            }
            else -> {
                return false
            }
        }
    }

    private fun setOnBackPressedDispatcher() {
        // An enabled callback consumes every system back press while the fragment is started, and
        // routes it to onBackPressed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Shows the tutorial overlay, the bottom sheet and the pointer; tapping the overlay or
     * collapsing the sheet dismisses the tutorial, and each call adds another sheet callback.
     */
    internal fun showBottomSheet() {
        binding.discoveryLayout.transparentBackground.visibility = View.VISIBLE
        binding.persistentBottomSheetLayout.root.visibility = View.VISIBLE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE

        binding.discoveryLayout.transparentBackground.setOnClickListener {
            removeTutorialOverlay()
        }

        countrySwitchBottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        removeTutorialOverlay()
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Sets the duration of the sheet view's animator while it slides.
                bottomSheet.animate().duration = 300
            }
        })

        // Has no effect when the sheet behaviour was never created, that is, outside the TM app
        // home page.
        countrySwitchBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Hides the overlay and sheet, tells the listener, and stores the dialog flag that
     * checkDialogDismissal later reads to hide the pointer.
     */
    private fun removeTutorialOverlay() {
        binding.discoveryLayout.transparentBackground.visibility = View.GONE
        binding.persistentBottomSheetLayout.root.visibility = View.GONE
        tmPrePurchaseCountryPickerListener?.onCountryPickerDialogDismissed()

        setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
    }

    private fun setNewFeatureInteracted(feature: Preferences.Key<Boolean>) {
        // Runs on the view lifecycle scope, so the write is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.setNewFeatureInteracted(feature)
        }
    }

    private fun setupCountrySelector() {

        // Set up only in the TM app on the home page; otherwise no click handler, drop-down or
        // sheet behaviour exists.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            val currentMarketDomain = PrePurchaseSDK.currentMarketDomain

            val ivCountrySelector = binding.countryPickerLayout.ivCountrySelector
            ivCountrySelector.background = CountrySelectorUtils.getCountryFlag(currentMarketDomain, requireContext())
            ivCountrySelector.visibility = View.VISIBLE

            countryDropDownListener = CountryDropDownClickListener(ivCountrySelector, this)

            val anchor = ivCountrySelector.context
            dropDown = TMPrePurchaseDropDown(anchor, countryDropDownListener)

            ivCountrySelector.setOnClickListener {
                // The first tap while the pointer is visible records the pointer as interacted
                // with.
                if (binding.countryPickerLayout.pointerLayout.root.visibility == View.VISIBLE) {
                    setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                    binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
                }
                // A tap while the tutorial sheet is expanded also dismisses the tutorial.
                countrySwitchBottomSheetBehavior?.let { bottomSheetBehavior ->
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        removeTutorialOverlay()
                    }
                }
                tmPrePurchaseCountryPickerListener?.onCountryPickerOpened()
                dropDown?.show(ivCountrySelector)
                binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
            }

            // Attached to the persistent bottom-sheet view so showBottomSheet can expand it.
            countrySwitchBottomSheetBehavior = BottomSheetBehavior.from(binding.persistentBottomSheetLayout.bottomSheet)
        }
    }

    /**
     * Dismisses the error dialog so it is not left attached while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStop() invoked")
        errorDialog?.dismiss()
        errorDialog = null
    }

    /**
     * Locations pushed by PrePurchaseSDK are handed on through viewModel.postLocationJSON.
     */
    override fun onLocationReceived(location: Location) {
        viewModel.postLocationJSON(location)
    }

    /**
     * Holds the fragment and the flag view to apply a market chosen in the drop-down; being
     * nested, it can use the fragment's private fields.
     */
    private class CountryDropDownClickListener(
        private val applyView: ImageView,
        private val fragment: PrePurchaseBaseFragment
    ) : TMPrePurchaseDropDownClickListener {

        override fun onMenuItemClicked(item: TMMarketDomain) {

            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() item: $item")

            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() context: ${applyView.context}")

            // A pending location belongs to the old market, so it is dropped before switching.
            PrePurchaseSDK.currentLocationPayload = null

            // The picker layout and web view are hidden until the new market's home page loads.
            val countryPickerLayout = fragment.binding.countryPickerLayout
            countryPickerLayout.ivTmLogo.visibility = View.GONE
            countryPickerLayout.root.visibility = View.GONE
            fragment.setWebViewVisibility(false)
            // Sends the market to the view model's browsing market, whose observer reloads home
            // when no artist or venue is selected.
            fragment.updateBrowsingMarket(item)
            // The next finished page clears history, and the first location callback for the new
            // market is skipped.
            fragment.clearHistory = true
            fragment.domain = fragment.viewModel.getDiscoveryHost(item)
            fragment.isFirstLocationJSCallBack = true
            PrePurchaseSDK.currentMarketDomain = item
            applyView.background = CountrySelectorUtils.getCountryFlag(item, applyView.context)
            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() tmPrePurchaseCountryPickerListener before: ${fragment.tmPrePurchaseCountryPickerListener}")
            fragment.tmPrePurchaseCountryPickerListener?.onMarketChange(item)
            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() tmPrePurchaseCountryPickerListener after: ${fragment.tmPrePurchaseCountryPickerListener}")

            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() background: ${applyView.background}")

            Timber.i("Selected Market Browsing Domain: $item")
        }

        /**
         * Only tells the host that the picker closed; the market stays unchanged.
         */
        override fun onMenuDismissed() {
            Timber.i("Country Selector Menu Dismissed")
            fragment.tmPrePurchaseCountryPickerListener?.onCountryPickerClosed()
        }
    }
}
