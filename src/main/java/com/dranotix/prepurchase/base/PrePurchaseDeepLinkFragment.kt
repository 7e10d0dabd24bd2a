/*
 * Hosts a web view that shows discovery pages (home, artist, venue, search results, reviews) for
 * one market at a time, and keeps a native toolbar, collapsing hero, country picker and
 * favorite/share menu in step with the page being shown. onCreate reads the arguments into
 * configuration, discovery API, optional authentication and an optional starting artist ID, venue
 * ID or deep-link path. onViewCreated then wires the web view, toolbar and a set of LiveData
 * observers. From then on the view model drives the screen through those observers, and
 * discoveryStateLiveData routes intercepted URLs and page start/finish events. Market changes come
 * from the drop-down, the countryMarket LiveData and location JSON, and each of them rewrites
 * PrePurchaseSDK.currentMarketDomain, domain, clearHistory and isFirstLocationJSCallBack before a
 * new page loads. PrePurchaseSDK also holds shared counters and the pending location payload that
 * PageFinished checks.
 */
package com.dranotix.prepurchase.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Typeface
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.Insets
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
import com.dranotix.discoveryapi.utils.isVenue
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
import com.dranotix.prepurchase.viewmodel.DeepLinkViewModel
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import java.net.URL
import java.util.Locale
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * Implements LocationUpdate so the SDK can push device locations into onLocationReceived, and
 * MenuProvider so the favorite and share items are built per page. The arguments bundle must carry
 * TMPrePurchase and TMPrePurchaseWebsiteConfiguration before onCreate runs.
 */
class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    companion object {
        private const val KEY_ARTIST_ID = "artist_id"
        private const val KEY_VENUE_ID = "VENUE_ID"

        /**
         * Returns a fragment with no arguments. The caller must still set an arguments bundle,
         * because getExtras calls requireArguments, which throws IllegalStateException when the
         * bundle is absent, and throws TmInvalidConfigurationException when either required
         * parcelable is missing.
         */
        fun newInstance(): Fragment = PrePurchaseDeepLinkFragment()
    }

    /**
     * Non-null only between onCreateView and the end of cleanUpLayoutListeners. Any access through
     * binding outside that window throws a NullPointerException.
     */
    private var _binding: FragmentDiscoveryWebViewBinding? = null
    private val binding get() = _binding!!

    /**
     * Resolved through Koin with the "DeeplinkViewModel" qualifier. Nearly every observer and
     * loader below reads from or writes to this view model.
     */
    private val viewModel by viewModel<DeepLinkViewModel>(named("DeeplinkViewModel"))
    /**
     * Assigned in getExtras during onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration

    /**
     * appID and appInstallerID are only read when building GoogleAnalyticsConfiguration in the
     * three page loaders.
     */
    private var appID: String? = null
    private var appInstallerID: String? = null

    /**
     * Discovery host for the current market. It is handed to the web view with setCustomDomain and
     * used to strip "$domain/" from intercepted URLs. It is recomputed whenever the market changes
     * through getExtras, setupMarketObserver, the location observer or the drop-down.
     */
    private var domain: String? = null
    /**
     * Placeholder until getExtras replaces it with the configured brand color or a resource color.
     * It then tints the progress bar, the status bar and the toolbar background.
     */
    private var brandColor = Color.parseColor("#1f262d")
    private var brandName: String = ""
    /**
     * isSearch and isHome are set together by setupToolbarHome and setToolbarNotHome. They decide
     * whether the menu is cleared, whether system back is ignored and whether the country pointer
     * is shown.
     */
    private var isSearch = false
    private var isHome = true
    /**
     * True from PageStarted or loadDiscoveryHome until PageFinished. While it is true, a
     * same-market location update is kept pending instead of being pushed to the web view.
     */
    private var isPageLoading = false
    /**
     * Set when an identity URL is intercepted. The cookiesSetLiveData observer consumes it to
     * reload the page once after OAuth cookies have been saved.
     */
    private var reloadPage = false
    /**
     * Requested by every market switch and consumed in shouldClearHistory on the next
     * PageFinished. This way back navigation cannot return to pages of the previous market.
     */
    private var clearHistory = false
    /**
     * Set by loadDiscovery and by intercepted review URLs. shouldExpandHero consumes it only when
     * the finished page is an artist or venue detail page.
     */
    private var expandAppBar = false

    //Drawable items
    private var homeActionDrawable: Int? = null
    /**
     * Both drawables are rebuilt on every toolbar switch. The scroll listener then changes the
     * background drawable's alpha on the 0–255 scale.
     */
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var mActionBarBackgroundDrawable: Drawable? = null

    //Logon items
    private var deepLinkPath: String? = null

    /**
     * countryDropDownListener, dropDown and countrySwitchBottomSheetBehavior are created only by
     * setupCountrySelector, when the host is the TM app and the screen starts on home. Otherwise
     * they stay null, and the calls that use them are skipped through safe calls.
     */
    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    /**
     * Kept so onPause and onStop can dismiss a dialog that is still showing.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Rebuilt for each hero image by setHeroGlideTarget. It is cleared from Glide and nulled when
     * the view is destroyed.
     */
    private var heroTarget: BitmapImageViewTarget? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null
    /**
     * Captured by the insets listener. It is used as the web view top margin on home and search
     * pages so content starts below the status bar. It is null until the first insets pass, which
     * yields a margin of 0.
     */
    private var statusBarInsets: Insets? = null
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    /**
     * Present only when the arguments carry TMAuthenticationParams. Without them,
     * tmAuthenticationBuilder stays null and tmAuthentication is never built.
     */
    private var tmAuthenticationParams: TMAuthenticationParams? = null
    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI
    private lateinit var tmPrePurchase: TMPrePurchase
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null

    //inject helper classes
    private val glide by inject<RequestManager>()
    /**
     * Public hooks the host assigns. The values at the time setupViewModel runs are handed to
     * viewModel.onLoad. The drawer, navigation and country-picker listeners are also read directly
     * from these fields each time an event happens.
     */
    var tmAuthentication: TMAuthentication? = null
    var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null
    var tmPrePurchaseNavigationListener : TMPrePurchaseNavigationListener? = null
    var tmPrePurchaseShareListener: TMPrePurchaseSharingListener? = null
    var tmPrePurchaseFavoritesListener: TMPrePurchaseFavoritesListener? = null
    var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    var tmPrePurchaseWebAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null

    /**
     * Looked up in prepareFavoriteOptionsMenu. They are null while the menu is cleared on home,
     * search or review pages, so updateFavoriteMenu then returns without effect.
     */
    private var favoriteMenu: MenuItem? = null
    private var shareMenu: MenuItem? = null
    private var firstLaunch = true
    /**
     * At most one of artistID and venueID is non-empty: getExtras sets one, getLegacyID and
     * checkIfNewId set one and clear the other, and cleanUpHero clears both. getDiscoveryDetails
     * and setupMarketObserver branch on which one is filled.
     */
    private var artistID: String = ""
    private var venueID: String = ""
    private var categoryID: String = ""
    private var cameFrom: String = ""
    /**
     * When true, the next locationUpdateLiveData event is dropped. Every market change sets it
     * back to true.
     */
    private var isFirstLocationJSCallBack: Boolean = true

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. A RESULT_OK without an ACCESS_TOKEN_DATA extra still reports
     * success, with an empty AccessTokenData. Other result codes besides cancel are ignored.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val accessTokenData =
                        result.data?.getParcelableExtra<AccessTokenData>("ACCESS_TOKEN_DATA")
                            ?: AccessTokenData()
                    viewModel.onLoginSuccess(accessTokenData)
                    Timber.i("Login success")
                }

                Activity.RESULT_CANCELED -> {
                    Timber.i("Login Failed/Canceled")
                }
            }
        }

    /**
     * The back callback is registered with this fragment as lifecycle owner. The dispatcher
     * therefore enables it only while the fragment is started and drops it on destroy.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onAttach() invoked")
        setOnBackPressedDispatcher()
    }

    /**
     * getExtras must run first, because it fills the lateinit fields, the IDs, brandName and the
     * initial market that everything after it relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContext(requireContext())
        getExtras()
        activity?.invalidateOptionsMenu()
        // brandName is only a fallback here. getExtras has already set it from the configuration
        // or the app-name string.
        appInstallerID = context?.packageName ?: brandName
        appID = "com.dranotix.prepurchase"
        // Registers for device locations. pageLoadCount starts at 0 so the home-screen location
        // push in PageFinished counts loads from this instance only.
        PrePurchaseSDK.registerLocationListener(this)
        PrePurchaseSDK.pageLoadCount = 0
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onCreate() invoked")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Order matters here. Edge-to-edge drawing is enabled first, then the insets listener
        // restores margins, and the supported URL list is given to the view model before
        // onViewCreated configures the web view.
        _binding = FragmentDiscoveryWebViewBinding.inflate(inflater, container, false)
        shouldFitSystemUI(false)
        adjustToFitSystemUI()
        setSupportedUrls()
        return binding.root
    }

    /**
     * Called from getExtras before any view exists and from the drop-down listener. It only
     * forwards to the view model.
     */
    internal fun updateBrowsingMarket(market: TMMarketDomain) {
        viewModel.updateBrowsingMarket(market)
    }

    /**
     * The observers are registered last. LiveData delivers to them only once the view lifecycle is
     * started, so the toolbar, web view and country selector are configured before any page load
     * they trigger.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setProgressColor()
        setWebViewVisibility(false)
        updateProgressBarVisibility(true)
        setupViewModel()
        setupWebView()
        setupBaseToolbar()
        setToolbarNavigation()
        onScrollListener()
        setupCountrySelector()
        setUpMenu()
        setListeners()
        setObservers()
        setupMarketObserver()
        setCollapsableListener()
        setIgniteLayoutVisibility()
        setFont()
    }

    /**
     * Builds a target that sets the bitmap and an accessibility description naming the entity, so
     * each hero load carries its own entity's name. setUpHero must call this before loading into
     * heroTarget, which it dereferences with !!.
     */
    private fun setHeroGlideTarget(abstractEntity: DiscoveryAbstractEntity) {
        heroTarget = object :
            BitmapImageViewTarget(binding.collapsingHero.ivIgniteHeroImage) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                super.onResourceReady(resource, transition)
                binding.collapsingHero.ivIgniteHeroImage.apply {
                    contentDescription = getString(
                        R.string.image_description,
                        abstractEntity.name ?: ""
                    )
                    setImageBitmap(resource)
                }
            }
        }
    }

    /**
     * Runs only when the configuration carries memberInfo. It then saves its access token and hmac
     * ID as OAuth cookies for the US market, whatever market is current. Null token parts become
     * empty strings.
     */
    private fun setMemberInfo() {
        tmPrePurchaseWebsiteConfiguration.memberInfo?.let { memberInfo ->
            viewModel.saveOAuthCookies(
                SavePrepurchaseCookieParams(
                    TMMarketDomain.US,
                    memberInfo.accessToken ?: "",
                    memberInfo.hmacId ?: ""
                )
            )
        }
    }


    /**
     * Called on every PageFinished, so the member cookies are saved again after each page load. It
     * uses the same US market and empty-string fallbacks as setMemberInfo.
     */
    private fun updateMember() {
        tmPrePurchaseWebsiteConfiguration.memberInfo?.let { memberInfo ->
            viewModel.saveOAuthCookies(
                SavePrepurchaseCookieParams(
                    TMMarketDomain.US,
                    memberInfo.accessToken ?: "",
                    memberInfo.hmacId ?: ""
                )
            )
        }
    }
    /**
     * Runs in the fragment's lifecycleScope, not the view's. Authentication is built only when
     * getExtras produced a builder, so without auth params tmAuthentication stays null and
     * openLoginLiveData is ignored. After onLoad it saves member cookies, then getDiscoveryDetails
     * fetches the starting artist or venue. With neither ID set, that call returns without doing
     * anything.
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

    internal fun setWebViewVisibility(isVisible: Boolean) {
        // Uses GONE rather than INVISIBLE, so the progress bar is not laid out beside a blank web
        // view while loading.
        binding.discoveryLayout.discoveryWebView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStart(): LocationListener: ${PrePurchaseSDK.locationlistener}")
        // PrePurchaseSDK.locationlistener is shared SDK state. This fragment re-registers itself
        // whenever it finds it null.
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Locks portrait while resumed. onPause releases the lock to UNSPECIFIED.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onResume() invoked marketDomain: ${PrePurchaseSDK.currentMarketDomain}")
        if (PrePurchaseSDK.locationlistener == null) {
            PrePurchaseSDK.registerLocationListener(this)
        }
        shouldFitSystemUI(false)
        // The favorites flag is a one-shot value shared through FavoritesStateUtil. It is read
        // only on TM-app detail pages. Only a true value fills the icon, and the flag is reset to
        // null afterwards either way, so a false value leaves the icon unchanged.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch) {
            if (FavoritesStateUtil.updatedFavoritesForDiscoveryEvent != null) {
                FavoritesStateUtil.updatedFavoritesForDiscoveryEvent?.let {
                    if(it) {
                        updateFavoriteMenu(true)
                    }
                }
                FavoritesStateUtil.updatedFavoritesForDiscoveryEvent = null
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // The error dialog is dropped here as well as in onStop, so a dialog shown while paused
        // does not outlive the visible fragment.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        errorDialog?.dismiss()
        errorDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onDestroyView() invoked")
        // Restores decor fitting for the host activity before the view goes away. removeObservers
        // must run before cleanUpLayoutListeners, which nulls the binding. The SDK teardown comes
        // last.
        shouldFitSystemUI(true)
        removeObservers()
        cleanUpLayoutListeners()
        PrePurchaseSDK.destroyPrePurchase()
    }

    /**
     * Clears Glide requests first so image callbacks do not write into views that are about to be
     * released. The web view is stripped of listeners, clients and its JS interface before
     * destroy. After _binding is nulled, binding throws until onCreateView runs again.
     */
    private fun cleanUpLayoutListeners() {
        // The delegated glide property is read once into a local so both clear calls share one
        // resolved RequestManager.
        val glide = glide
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
            // Removed under the same javascriptInterfaceName that setupWebView registered.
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
     * Detaches the view-lifecycle observers registered in setObservers. LiveData would also drop
     * them on its own once the view lifecycle reaches DESTROYED.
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
     * Reads the raw supported_urls resource fully as text and maps it with Gson onto
     * ArraySupportedUrl. The resource must be JSON in that shape, because the result goes straight
     * to the view model.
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
        // Each market emission shows the loader, refreshes the flag icon and resets the
        // location-skip flag. The selector stays GONE unless the host is the TM app and the
        // country configuration enables it.
        viewModel.browsingMarket.observe(viewLifecycleOwner) { market ->
            updateProgressBarVisibility(true)
            binding.countryPickerLayout.ivCountrySelector.background =
                CountrySelectorUtils.getCountryFlag(
                    PrePurchaseSDK.currentMarketDomain, requireContext()
                )
            binding.countryPickerLayout.ivCountrySelector.visibility =
                if (PrePurchaseSDK.checkIfTmApp(requireContext()))
                    if (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE
                else View.GONE
            isFirstLocationJSCallBack = true
            market?.let {
                // A null market leaves currentMarketDomain as it was.
                PrePurchaseSDK.currentMarketDomain = market
            }
            domain = viewModel.getDiscoveryHost(market)
            // With no artist ID, venue ID or deep-link path, the screen is home: the app bar is
            // collapsed and the home page is loaded. With a deep-link path, that page loads
            // instead. With only an artist or venue ID, nothing is loaded here, because
            // setupViewModel's getDiscoveryDetails leads to the detail page.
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
    /**
     * Only non-TM hosts get the bundled Open Sans faces: semi-bold for the hero title and regular
     * for the toolbar title. The TM app keeps the layout's fonts.
     */
    private fun setFont() {
        val context: Context = requireContext()
        val isTmApp: Boolean = PrePurchaseSDK.checkIfTmApp(context)
        if (!isTmApp) {
            val boldTypeface: Typeface = Typeface.createFromAsset(resources.assets, "fonts/OpenSans-SemiBold.ttf")
            val regularTypeface: Typeface = Typeface.createFromAsset(resources.assets, "fonts/OpenSans-Regular.ttf")
            binding.globalDetailLayout.toolbarTitle.typeface = regularTypeface
            binding.collapsingHero.tvHeroTitle.typeface = boldTypeface
        }
    }

    private fun shouldFitSystemUI(shouldFit: Boolean) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK Should Window fit Decor: $shouldFit")
        // With false the activity draws behind the system bars, and adjustToFitSystemUI re-adds
        // the needed margins. onDestroyView passes true to restore the host's layout.
        activity?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, shouldFit) }
    }


    private fun adjustToFitSystemUI() {
        // The listener sits on the toolbar. It stores the status-bar inset for later top margins,
        // pushes the toolbar below the status bar and keeps the web view above the navigation bar.
        // For example, a 63-pixel status bar gives the toolbar a 63-pixel top margin, and
        // setupToolbarHome later gives the web view the same 63 pixels.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarPrepurchase) { view, windowInsets ->
            statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

            val params = binding.discoveryLayout.discoveryWebView.layoutParams as ViewGroup.MarginLayoutParams
            val paramsToolBar = binding.toolbarPrepurchase.layoutParams as ViewGroup.MarginLayoutParams

            // The ICCP header placeholder takes the toolbar's layout height, so header content
            // starts where the toolbar ends.
            val iccpHeaderLayoutParams: ViewGroup.LayoutParams = binding.discoveryLayout.iccpHomePageHeaderView.layoutParams
            iccpHeaderLayoutParams.height = paramsToolBar.height
            binding.discoveryLayout.iccpHomePageHeaderView.layoutParams = iccpHeaderLayoutParams

            params.bottomMargin =
                    navigationBarInsets.bottom //keeping the web view above the navigation bar
            binding.discoveryLayout.discoveryWebView.layoutParams = params
            paramsToolBar.topMargin =
                    statusBarInsets?.top ?: 0 //shifting the toolbar to below the status bar
            view.layoutParams = paramsToolBar

            // Returning CONSUMED stops these insets from reaching the toolbar's children, which
            // would otherwise pad them a second time.
            WindowInsetsCompat.CONSUMED
        }
    }


    private fun getExtras() {
        // API 33 and later use the type-safe getParcelable. Older releases use the untyped call
        // with a safe cast. In both cases a missing or mistyped TMPrePurchase ends in
        // TmInvalidConfigurationException.
        val prepurchaseData = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(TMPrePurchase::class.java.name, TMPrePurchase::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchase::class.java.name) as? TMPrePurchase
        }) ?: throw TmInvalidConfigurationException()

        tmPrePurchase = prepurchaseData

        // The website configuration is required in the same way. It is stored under its class
        // name, like every parcelable read here.
        val tmpPrepurchaseWebsiteConfigurationData = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(TMPrePurchaseWebsiteConfiguration::class.java.name, TMPrePurchaseWebsiteConfiguration::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchaseWebsiteConfiguration::class.java.name) as? TMPrePurchaseWebsiteConfiguration
        }) ?: throw TmInvalidConfigurationException()

        tmPrePurchaseWebsiteConfiguration = tmpPrepurchaseWebsiteConfigurationData


        // inject(...).value resolves the Koin definition right away, with the API key and host
        // type as parameters. The API is therefore ready before setupViewModel hands it to the
        // view model.
        tmDiscoveryAPI = inject<TMDiscoveryAPI> { parametersOf(tmPrePurchase.discoveryAPIKey, tmPrePurchaseWebsiteConfiguration.hostType) }.value


        // Authentication params are optional. A missing or mistyped value leaves it null without
        // throwing.
        tmAuthenticationParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(TMAuthenticationParams::class.java.name, TMAuthenticationParams::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMAuthenticationParams::class.java.name) as? TMAuthenticationParams
        }

        tmAuthenticationParams?.let { authParams ->
            tmAuthenticationBuilder = get<TMAuthentication.Builder> { parametersOf(authParams) }
        }

        // Country configuration is optional as well. It is published to CountrySelectorUtils even
        // when null, which the flag and drop-down helpers then see.
        tmPrePurchaseCountryConfiguration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(TMPrePurchaseCountryConfiguration::class.java.name, TMPrePurchaseCountryConfiguration::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchaseCountryConfiguration::class.java.name) as? TMPrePurchaseCountryConfiguration
        }

        CountrySelectorUtils.countrySelectorConfiguration = tmPrePurchaseCountryConfiguration

        val discoveryObject: DiscoveryAbstractEntity? = tmPrePurchaseWebsiteConfiguration.abstractEntity

        // Only venue and attraction entities seed an ID. Any other DiscoveryAbstractEntity subtype
        // leaves both IDs empty, and the screen starts on home unless a deep-link path is set.
        if (discoveryObject != null) {
            when (discoveryObject) {
                /**
                 * if the DiscoveryObject instance is of type DiscoveryVenue
                 */
                is DiscoveryVenue -> {
                    // Prefer the venue's host ID, falling back to its discovery ID.
                    venueID = discoveryObject.hostID ?: discoveryObject.discoveryID
                }
                /**
                 * if the DiscoveryObject instance is of type DiscoveryAttraction
                 */
                is DiscoveryAttraction -> {
                    // Prefer the attraction's host ID, falling back to its discovery ID.
                    artistID = discoveryObject.hostID ?: discoveryObject.discoveryID
                }
            }

        }

        this.deepLinkPath = tmPrePurchaseWebsiteConfiguration.deepLinkPath
        // The configured brand color wins. Otherwise the status-bar color resource is used, looked
        // up without a theme.
        setBrandColor(tmPrePurchase.brandColor ?: ResourcesCompat.getColor(resources, R.color.tm_rebrand_status_bar_color, null))

        brandName = tmPrePurchaseWebsiteConfiguration.brandName ?: resources.getString(R.string.tm_app_name)
        homeActionDrawable = tmPrePurchase.brandToolBarActionIcon

        // The initial market comes from the configured host type. domain is also computed directly
        // here, because the browsingMarket observer is not active yet and cannot do it.
        updateBrowsingMarket(tmPrePurchaseWebsiteConfiguration.hostType)
        domain = viewModel.getDiscoveryHost(tmPrePurchaseWebsiteConfiguration.hostType)
    }

    private fun setCollapsableListener() {
        // The title fades in as the hero collapses. The alpha is the scrolled fraction of the app
        // bar's total range, clamped to 0..1. For example, with a range of 400 an offset of -100
        // gives 0.25, and -400 gives 1.
        offsetChangedListener =
            AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                Timber.i("XXX-PrePurchaseBaseFragment SDK OnOffsetChanged invoked")

                val collapsingAlpha =
                    (-verticalOffset / (binding.appbar.totalScrollRange.toFloat())).coerceIn(0f, 1f)
                binding.globalDetailLayout.toolbarTitle.alpha = collapsingAlpha

            }

        binding.appbar.addOnOffsetChangedListener(offsetChangedListener)
    }

    private fun setObservers() {
        viewModel.apply {
            // Reloads only after an identity URL set reloadPage, and then only once. The page-load
            // limit switches to the signed-in count before the reload so the location push in
            // PageFinished waits for the right number of loads.
            cookiesSetLiveData.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseDeepLinkFragment cookiesSetLiveData called")
                if (reloadPage) {
                    reloadPage = false
                    PrePurchaseSDK.pageLoadCountLimit = DiscoveryWebPageLoads.SIGNED_IN
                    binding.discoveryLayout.discoveryWebView.reload()
                }
            }

            // The token pair is saved as OAuth cookies for the current market. Its first and
            // second values fill the same slots that memberInfo's access token and hmac ID fill in
            // setMemberInfo. A null pair saves empty strings.
            token.observe(viewLifecycleOwner) {
                Timber.i("XXX-PrePurchaseDeepLinkFragment token livedata called")
                viewModel.saveOAuthCookies(
                    SavePrepurchaseCookieParams(
                        PrePurchaseSDK.currentMarketDomain,
                        it?.first ?: "",
                        it?.second ?: ""
                    )
                )
            }

            // Both this observer and the share observer further down receive each value. This one
            // only logs it.
            shareLiveData.observe(viewLifecycleOwner) { intent: String? ->
                Timber.i("Sharing initiated: $intent")
            }

            // The value is stored on the view model first, so later calls to updateMenuVisibility
            // redraw the icon from the same state.
            favoriteLiveData.observe(viewLifecycleOwner) { favoriteValue ->
                viewModel.showFavoritesState = favoriteValue
                Timber.i("XXX-PrePurchaseDeepLinkFragment favoriteLiveData called value: $favoriteValue")
                updateFavoriteMenu(viewModel.showFavoritesState)
            }

            // Only the second element of the pair is used, to show or hide the toolbar. An event
            // is handled only when contentIfNotConsumed yields a value.
            visibilityLiveData.observe(viewLifecycleOwner) { value ->
                value.contentIfNotConsumed?.let { it ->
                    updateToolbarVisibility(it.second)
                }
            }

            // Every page transition passes through here as a (state, URL) pair. An event is acted
            // on only when contentIfNotConsumed yields a value, so a value that has already been
            // handled does nothing when it is observed again.
            discoveryStateLiveData.observe(viewLifecycleOwner) { value ->
                value.contentIfNotConsumed?.let {
                    Timber.i("Current State: " + it.first + " URL: " + it.second)

                    when (it.first) {
                        // Before routing, the web view is hidden and the loader shown. The event
                        // and attraction/venue branches are the ones that bring the web view back
                        // before the next page start. If the intercepted URL is empty, the screen
                        // stays on the loader.
                        TMDiscoveryState.InterceptUrl -> {
                            hideCountrySelector()
                            binding.appbar.setExpanded(false, true)
                            binding.countryPickerLayout.ivTmLogo.visibility = View.GONE
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)

                            if (it.second.isNotEmpty()) {
                                val uri = Uri.parse(it.second)
                                // Routing is tried in this order: identity, event, attraction or
                                // venue, review, and everything else. An identity URL fetches
                                // OAuth, and the page reload waits for cookiesSetLiveData.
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
                                    // Alpha is on a 0–255 scale, so 1 leaves the toolbar
                                    // background almost fully transparent for the review page.
                                    mActionBarBackgroundDrawable?.alpha = 1
                                    viewModel.currentPage = TMDiscoveryState.ReviewPage
                                    // substringAfter keeps the text after "<domain>/" as the page
                                    // path. For example, a URL ending in "<domain>/foo/bar" passes
                                    // "foo/bar". If the URL does not contain the domain, Kotlin
                                    // returns the whole URL unchanged.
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
                        // Marks the screen as home so PageFinished may push a pending location,
                        // re-points the web view at the current domain and resets the toolbar to
                        // its home look.
                        TMDiscoveryState.BrowsingDiscovery -> {
                            viewModel.currentPage = it.first
                            Timber.i("XXX-PrePurchaseDeepLinkFragment BrowsingDiscovery state")
                            binding.discoveryLayout.discoveryWebView.apply {
                                setCustomDomain(domain)
                            }
                            // Empty history when loading Discovery home
                            binding.discoveryLayout.discoveryWebView.clearHistory()

                            PrePurchaseSDK.isDiscoveryHomeScreen = true
                            setupToolbarHome(homeActionDrawable)
                        }
                        // Artist and venue detail pages use the transparent toolbar with favorite
                        // and share available.
                        TMDiscoveryState.BrowsingArtistDetailsPage -> {
                            viewModel.currentPage = it.first
                            setToolbarNotHome(true)
                        }
                        TMDiscoveryState.BrowsingVenueDetailsPage -> {
                            viewModel.currentPage = it.first
                            setToolbarNotHome(true)
                        }
                        TMDiscoveryState.ReviewPage -> {
                            // Review pages hide the menu, and onCreateMenu clears it while
                            // currentPage is ReviewPage.
                            viewModel.updateMenuVibility(false)
                            viewModel.currentPage = it.first
                        }

                        // Search results and review success are both treated as search pages.
                        // isSearch makes system back do nothing, and the collapsed, brand-colored
                        // toolbar shows a title. For review success the title prefers the stored
                        // entity name, and falls back to the title extracted from the URL.
                        TMDiscoveryState.ReviewPageSuccess,
                        TMDiscoveryState.BrowsingResults -> {
                            viewModel.currentPage = it.first
                            isSearch = true
                            expandAppBar = false

                            val name = if (it.first == TMDiscoveryState.ReviewPageSuccess) {
                                viewModel.discoveryAbstractData?.name ?: extractTitle(it.second)
                            } else {
                                extractTitle(it.second)
                            }
                            setWebViewTopMargin(statusBarInsets?.top ?: 0)
                            setBrowsingView(name)
                            setToolbarNotHome(false)
                        }
                        // If any installed app handles ACTION_VIEW for the URL, it opens there.
                        // Otherwise an in-app WebViewFragment is added over android.R.id.content
                        // with a back-stack entry, and the host is told the URL is not supported.
                        TMDiscoveryState.ExternalURL -> {
                            updateProgressBarVisibility(false)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.second))

                            val packages: PackageManager = requireContext().packageManager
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
                                tmPrePurchaseUserAnalyticsListener?.openURLNotSupported(it.second)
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

                        // The URL must parse as java.net.URL, because it is wrapped before being
                        // handed to the view model. isPageLoading holds back same-market location
                        // pushes until this page finishes.
                        TMDiscoveryState.PageStarted -> {
                            Timber.i("Started Loading URL: ${it.second}")
                            setWebViewVisibility(false)
                            updateProgressBarVisibility(true)
                            viewModel.onPageStarted(URL(it.second))
                            isPageLoading = true
                        }

                        // Logic that depends on the page having finished loading goes here
                        TMDiscoveryState.PageFinished -> {
                            // The steps run in order: cookies are saved again, checkIfNewId may
                            // start fetching a new entity found in the URL, the web view becomes
                            // visible, and any pending history clear or hero expansion is applied.
                            // The load is then counted for the home-screen location check below.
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

            // A login request is ignored when no authentication was built. Otherwise the login
            // activity starts through loginLauncher, whose result reaches onLoginSuccess.
            openLoginLiveData.observe(viewLifecycleOwner) { value ->
                value?.contentIfNotConsumed?.let {
                    tmAuthentication?.let { authentication ->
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

            // The error is reported with the web view's current URL, or an empty string if it has
            // none.
            webErrorLiveData.observe(viewLifecycleOwner) {
                Timber.i("DISCO WEB Error $it")
                viewModel.onError(binding.discoveryLayout.discoveryWebView.url ?: "", it.toString())

            }

            // Only ViewPage is treated as a page view. Every other analytics state is forwarded as
            // a performed action with the application context.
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

            // The toolbar is always shown. Favorite needs both the flag and the TM app, and share
            // needs both the flag and the configuration's share setting.
            menuVisibilityLiveData.observe(viewLifecycleOwner) { value ->
                Timber.i("XXX-PrePurchaseDeepLinkFragment menuVisibilityLiveData observe value: $value")

                updateToolbarVisibility(true)
                val favoriteVisible =
                    if (value) PrePurchaseSDK.checkIfTmApp(requireContext()) else false
                val shareVisible = value && tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
                favoriteMenu?.isVisible = favoriteVisible
                shareMenu?.isVisible = shareVisible
            }

            // The JSON is parsed and re-serialized so the stored payload is in
            // LocationMarketModel's own shape. The upper-cased country code must name a
            // TMMarketDomain constant. If it does not, valueOf throws before the payload is
            // stored, and the catch below only logs.
            locationJSONString.observe(viewLifecycleOwner) { value ->
                Timber.i("ABC-PrePurchaseDeepLinkFragment SDK locationJSONString viewmodel observe location: $value")
                try {
                    val location = Gson().fromJson(value, LocationMarketModel::class.java)
                    val locationString = Gson().toJson(location)
                    val newMarket: TMMarketDomain =
                        TMMarketDomain.valueOf(location.countryCode.uppercase(Locale.ROOT))

                    PrePurchaseSDK.currentLocationPayload = locationString
                    Timber.i("Location JSON String invoked, market Payload $locationString")
                    // For the same domestic market only the location changes. If a page is still
                    // loading, the payload stays pending for PageFinished. Otherwise it is pushed
                    // now and cleared. For example, a current market of US with a country code of
                    // "us" takes this branch.
                    if (PrePurchaseSDK.currentMarketDomain.name.equals(
                            location.countryCode,
                            ignoreCase = true
                        ) && !newMarket.isInternational()
                    ) {
                        if (isPageLoading || PrePurchaseSDK.currentMarketDomain.isInternational()) {
                            return@observe
                        }

                        Timber.i("Location JSON String invoked, updating location for current Market")
                        Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: $location")
                        Timber.i("Current Webview URL: " + binding.discoveryLayout.discoveryWebView.url)
                        binding.discoveryLayout.discoveryWebView.updateLocation(
                            PrePurchaseSDK.currentLocationPayload ?: ""
                        )

                        PrePurchaseSDK.currentLocationPayload = null
                        return@observe
                    }
                    // Any other market, or the same code naming an international market, switches
                    // markets. Domain, flag icon and history-clear flag are updated, and the home
                    // page reloads unless PrePurchaseSDK.launchingNonDiscoveryHomeScreen is set.
                    // The new payload stays stored for PageFinished.
                    Timber.i("Location JSON String invoked, changing markets")
                    Timber.i("Location JSON String invoked, Current Market: ${PrePurchaseSDK.currentMarketDomain} New Market: ${location.countryCode}")
                    isFirstLocationJSCallBack = true
                    PrePurchaseSDK.currentMarketDomain = newMarket
                    clearHistory = true
                    domain = viewModel.getDiscoveryHost(newMarket)
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(newMarket, requireContext())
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
                        isFirstLocationJSCallBack = false
                        return@observe
                    }
                    // After the skipped first event, each location update goes to the view model.
                    viewModel.onDidUpdateLocation(it)
                }
            }

            // A non-null selection switches market the same way the drop-down does. It also
            // notifies the country-picker listener, resets the history and location flags, and
            // loads the new market's home page directly.
            countryMarket.observe(viewLifecycleOwner) { country ->
                country?.let { selectedMarket ->
                    PrePurchaseSDK.currentMarketDomain = selectedMarket
                    binding.countryPickerLayout.ivCountrySelector.background =
                        CountrySelectorUtils.getCountryFlag(
                            PrePurchaseSDK.currentMarketDomain,
                            requireContext()
                        )

                    binding.countryPickerLayout.ivCountrySelector.visibility =
                        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE
                    tmPrePurchaseCountryPickerListener?.onMarketChange(selectedMarket)
                    Timber.i("XXX-PrePurchaseDeepLinkFragment SDK Selected Market Browsing Domain: $selectedMarket")
                    updateBrowsingMarket(selectedMarket)
                    clearHistory = true
                    isFirstLocationJSCallBack = true
                    loadDiscoveryHome(selectedMarket)
                }
            }

            searchLiveData.observe(viewLifecycleOwner) {
                // Each emission asks the web view to open its search, whatever the value.
                binding.discoveryLayout.discoveryWebView.showSearch()
            }

            shareLiveData.observe(viewLifecycleOwner) {
                // Shares the emitted text through the system chooser as plain text.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, it)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.tm_share_via)))
            }

            errorLiveData.observe(viewLifecycleOwner) {
                displayErrorDialog(it)
            }

            // Each new entity is handled once: the hero is built and the artist or venue page
            // loads.
            abstractEntityLiveData.observe(viewLifecycleOwner) {
                it.contentIfNotConsumed?.let { entity ->
                    loadDiscovery(entity)
                }
            }
        }
    }

    /**
     * The event ID is the path segment after "/event/". The web view is shown again first, because
     * InterceptUrl hid it. A missing ID shows an EventDetails error dialog. Otherwise the details
     * open with the current market's name.
     */
    private fun interceptEvent(pair: Pair<TMDiscoveryState, String>) {
        val eventId = pair.second.getPathValue("/event/") ?: ""
        val eventDetail = EventDetail(
            eventId,
            PrePurchaseSDK.currentMarketDomain.name
        )
        setWebViewVisibility(true)
        updateProgressBarVisibility(false)
        if (eventId.isEmpty()) {
            displayErrorDialog(Pair(Exception(getString(R.string.could_not_load_event_details)), DiscoveryAPIError.EventDetails))
            return
        }

        viewModel.openEventDetails(eventDetail)
    }

    /**
     * Hides both the flag button and the tutorial pointer next to it.
     */
    private fun hideCountrySelector() {
        binding.countryPickerLayout.ivCountrySelector.visibility = View.GONE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
    }

    private fun loadDiscoveryInterceptedUrl(pageId: String) {
        binding.discoveryLayout.discoveryWebView.loadInterceptedPage(pageId)
    }

    /**
     * Sets up the search-style header: collapsed and non-scrolling, title text in the
     * country-picker layout, no hero and no menu. The ICCP header then shows only for
     * international markets.
     */
    private fun setBrowsingView(headerTitle: String) {
        binding.appbar.setExpanded(false, true)
        binding.setScrollBehavior(false)
        binding.countryPickerLayout.apply {
            ivTmLogo.visibility = View.GONE
            toolbarTitle.text = headerTitle
            toolbarTitle.visibility = View.VISIBLE
            hideCountrySelector()
        }
        cleanUpHero()
        viewModel.updateMenuVibility(false)
        Timber.i("XXX-PrePurchaseDeepLinkFragment setBrowsingView")
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
    }

    /**
     * Clearing the IDs means the next artist or venue URL counts as new in checkIfNewId, even when
     * it has the same ID as before.
     */
    private fun cleanUpHero() {
        artistID = ""
        venueID = ""
        // There might be a better place for this troubleshoot
        binding.globalDetailLayout.toolbarTitle.text = null
        binding.collapsingHero.tvHeroTitle.text = null
        binding.collapsingHero.ivIgniteHeroImage.setImageDrawable(null)
        binding.appbar.setExpanded(false, true)
    }

    /**
     * Expands only on artist or venue detail pages, and clears the flag when it does. After an
     * intercepted review URL, currentPage is ReviewPage, so the flag is left set until a results
     * page or a later detail page clears it.
     */
    private fun shouldExpandHero() {
        if(expandAppBar
            && (viewModel.currentPage == TMDiscoveryState.BrowsingArtistDetailsPage
                    || viewModel.currentPage == TMDiscoveryState.BrowsingVenueDetailsPage)){
            setWebViewTopMargin(0)
            binding.setScrollBehavior(true)
            binding.appbar.setExpanded(expandAppBar, true)
            expandAppBar = false
        }
    }

    private fun shouldClearHistory() {
        if (clearHistory) {
            clearHistory = false
            binding.discoveryLayout.discoveryWebView.clearHistory()
        }
    }

    /**
     * The margin goes on the discovery layout's root, not on the web view itself, so the overlays
     * in that layout move with it.
     */
    private fun setWebViewTopMargin(topMargin: Int) {
        val layoutParams = binding.discoveryLayout.root.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        binding.discoveryLayout.root.layoutParams = layoutParams
    }

    /**
     * Venue URLs read the ID after "/venue/". Every other URL routed here reads it after
     * "/artist/", and the other ID is cleared. If no ID can be extracted, both IDs end up empty
     * and getDiscoveryDetails returns without loading.
     */
    private fun getLegacyID(pair: Pair<TMDiscoveryState, String>) {
        if (pair.second.isNotEmpty()) {
            binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            if (pair.second.isVenue()) {
                venueID = pair.second.getPathValue("/venue/")?.extractIDFromParameterURL() ?: ""
                artistID = ""
                getDiscoveryDetails()
            } else {
                artistID = pair.second.getPathValue("/artist/")?.extractIDFromParameterURL() ?: ""
                venueID = ""
                getDiscoveryDetails()
            }
        }
    }

    /**
     * Runs on every finished page. For example, with venueID "V1", a venue URL for V1 does
     * nothing, while one for V2 switches to V2, clears artistID and retrieves its details. An
     * empty ID in the URL is ignored.
     */
    private fun checkIfNewId(url: String) {
        if (url.isVenue()) {
            val urlVenueID = url.getPathValue("/venue/")?.extractIDFromParameterURL() ?: ""

            if (urlVenueID != venueID && urlVenueID.isNotEmpty()) {
                artistID = ""
                venueID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        } else if (url.isAttraction()) {
            val urlAttractionID = url.getPathValue("/artist/")?.extractIDFromParameterURL() ?: ""
            if (urlAttractionID != artistID && urlAttractionID.isNotEmpty()) {
                venueID = ""
                artistID = urlAttractionID
                retrieveEntityDetails(urlAttractionID)
            }
        }
    }

    /**
     * The ID passed in may be a venue or an attraction ID, because checkIfNewId calls it for both.
     * A cached entity is reused only when its market matches the current one. Otherwise
     * getDiscoveryDetails fetches by the artistID or venueID field that checkIfNewId has just set.
     */
    private fun retrieveEntityDetails(urlVenueID: String) {
        val entity = viewModel.getAbstractEntity(urlVenueID)
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
        if (entity?.tmMarketDomain== PrePurchaseSDK.currentMarketDomain) {
            viewModel.updateCurrentAbstractEntity(entity)
        } else {
            getDiscoveryDetails()
        }
    }

    /**
     * The entity is stored and the hero drawn before navigating, and expandAppBar is set so the
     * hero opens on the next PageFinished. The ID is the host ID when non-empty, otherwise the
     * discovery ID, or an empty string.
     */
    private fun loadDiscovery(abstractEntity: DiscoveryAbstractEntity) {
        binding.appbar.setExpanded(false,true)
        viewModel.setAbstractEntity(abstractEntity)
        setUpHero(abstractEntity)

        val entityID = if (!abstractEntity.hostID.isNullOrEmpty()) {
            abstractEntity.hostID ?: tmPrePurchaseWebsiteConfiguration.abstractEntity?.hostID ?: ""
        } else {
            abstractEntity.discoveryID ?: ""
        }

        expandAppBar = true

        //TODO: The "else" is for venues temporarily. The better way would be venue.isVenue..
        if (abstractEntity is DiscoveryAttraction) {
            // Attractions load the artist page. Every other entity type takes the venue route.
            loadDiscoveryArtist(entityID, brandColor)
        } else {
            loadDiscoveryVenue(entityID, brandColor)
        }
    }

    /**
     * Attractions use the prismic image, else the first metadata image URL. Venues take their URL
     * from the view model. A null or failing URL shows the venue placeholder drawable in both
     * image views.
     */
    private fun setUpHero(abstractEntity: DiscoveryAbstractEntity) {
        val imageUrl = if (abstractEntity is DiscoveryAttraction) {
            abstractEntity.prismicImage ?: abstractEntity.imageMetadataList?.firstOrNull()?.url
        } else {
            viewModel.getVenueImgSrcURL(requireContext())
        }

        adjustTitleMargin(abstractEntity)
        setHeroGlideTarget(abstractEntity)
        glide.asBitmap()
            .load(imageUrl)
            .error(R.drawable.venue_img)
            .apply(RequestOptions.noTransformation())
            .into(heroTarget!!)

        // Blurred image
        val requestOptions = RequestOptions()
        // Blur radius 100 is applied only through this request's options, for the background copy
        // of the hero image.
        requestOptions.transform(BlurTransformation(100))

        glide.setDefaultRequestOptions(requestOptions)
            .load(imageUrl)
            .error(R.drawable.venue_img)
            .into(binding.collapsingHero.ivIgniteHeroImageBlur)

        // Set up titles
        binding.globalDetailLayout.toolbarTitle.let {
            it.contentDescription =
                getString(R.string.title_description, abstractEntity.name ?: "")
            it.text = abstractEntity.name
        }

        binding.collapsingHero.tvHeroTitle.let {
            it.contentDescription =
                getString(R.string.hero_title_description, abstractEntity.name ?: "")
            it.text = abstractEntity.name ?: ""
        }

        // Detail pages scroll the hero with the content, so the web view needs no top inset
        // margin.
        binding.setScrollBehavior(true)
        setWebViewTopMargin(0)
    }

    private fun adjustTitleMargin(abstractEntity: DiscoveryAbstractEntity) {
        // Limits the hero title width when the name is longer than 15 characters
        val margin = if ((abstractEntity.name?.length ?: 0) > 15) {
            resources.getDimension(R.dimen.dimen_240)
        } else 0F
        updateMaxWidth(binding.collapsingHero.tvHeroTitle, margin.toInt())
    }

    /**
     * The title is the error enum's name, and the exception message is the detail text. The dialog
     * is kept in errorDialog so its own button, onPause and onStop can dismiss it.
     */
    private fun displayErrorDialog(pair: Pair<Exception, DiscoveryAPIError>) {
        errorDialog = showErrorDialog(
            fragment = this,
            title = pair.second.name,
            label = R.string.sorry,
            dialogMessage = R.string.error_retrieving_data,
            buttonText = R.string.tm_ok,
            spannableMessage = pair.first.message,
            listener = { _, _ -> errorDialog?.dismiss() }
        )
        errorDialog?.show()
    }

    /**
     * Only on TM-app home pages. Each call launches another collector in the view lifecycle scope,
     * cancelled with the view. The pointer shows until the country dialog key is stored as true.
     */
    private fun checkDialogDismissal() {
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
                    .collectLatest { isInteracted ->
                        binding.countryPickerLayout.pointerLayout.root.visibility =
                            if (isInteracted) View.GONE else View.VISIBLE
                    }
            }
        }
    }
    /**
     * Called on each home PageFinished before checkDialogDismissal. While the pointer key is
     * false, the pointer shows, and tapping it hides it and stores the key as true, so later pages
     * keep it hidden.
     */
    private fun checkPointerDismissal() {
        if (PrePurchaseSDK.checkIfTmApp(requireContext())) {
            if (isHome) {
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                        .collectLatest {
                            if (!it) {
                                binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE
                                binding.countryPickerLayout.pointerLayout.root.setOnClickListener {
                                    binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
                                    lifecycleScope.launch {
                                        viewModel.updateNewFeatureInteractedPreferences(
                                            PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN,
                                            true
                                        )
                                    }
                                }
                            } else {
                                binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
                            }
                        }
                }
            }
        }
    }

    /**
     * Public entry for the host to force the country pointer visible, whatever is stored in the
     * datastore.
     */
    fun showCountryPointer() {
        binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE
    }


    private fun updateToolbarVisibility(visibility: Boolean) {
        binding.toolbarPrepurchase.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun updateProgressBarVisibility(visibility: Boolean) {
        binding.progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * The title background is shown only in the TM app. The app bar starts collapsed either way.
     */
    private fun setIgniteLayoutVisibility() {
        updateVisibility(
            binding.collapsingHero.vTitleBackground,
            if (PrePurchaseSDK.checkIfTmApp(requireContext())) View.VISIBLE else View.GONE
        )
        binding.appbar.setExpanded(false)

    }

    /**
     * Artist takes precedence over venue. The artist path reuses a cached entity only when its
     * market matches the current one, while the venue path reuses any cached entity. With neither
     * ID set, nothing happens. This runs in the fragment's lifecycleScope, so it can still run
     * while the view is being rebuilt.
     */
    private fun getDiscoveryDetails() {

        lifecycleScope.launch {

            when {
                !artistID.isNullOrEmpty() -> {
                    setToolbarNotHome(true)
                    val abstractEntity = viewModel.getAbstractEntity(artistID ?: "")
                    if (abstractEntity?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
                        viewModel.updateCurrentAbstractEntity(abstractEntity)
                    } else {
                        viewModel.fetchAttractionData(artistID ?: "")
                    }
                }
                !venueID.isNullOrEmpty() -> {
                    setToolbarNotHome(true)
                    viewModel.getAbstractEntity(venueID ?: "")?.let {
                        viewModel.updateCurrentAbstractEntity(it)
                    }
                        ?: run {
                            viewModel.fetchVenueData(venueID ?: "")
                        }
                }
                else -> {
                    Timber.i("XXX-PrePurchaseDeepLinkFragment getDiscoveryDetails() called and returned")
                    return@launch
                }

            }
        }
    }

    // Initialize and set up the toolbar and its navigation

    private fun setToolbarNavigation() {
        // The toolbar navigation icon uses the same path as the home menu item, which does not
        // check isSearch.
        binding.toolbarPrepurchase.setNavigationOnClickListener {
            onActionPressed()
        }
    }

    /**
     * Installs the toolbar as the support action bar with the back icon and no title.
     * setupToolbarHome and setToolbarNotHome later replace the indicator and background.
     */
    private fun setupBaseToolbar() {
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            mBrandHomeAsUpIndicator =
                ResourcesCompat.getDrawable(
                    appCompatActivity.resources,
                    R.drawable.ignite_back_button,
                    activity?.theme
                )
            appCompatActivity.setSupportActionBar(binding.toolbarPrepurchase)
            appCompatActivity.supportActionBar?.apply {
                setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(false)
            }

        }
    }

    private fun onScrollListener() {
        // alpha is scrollY clamped to 0..toolbarHeight and divided by toolbarHeight. For example,
        // with a height of 168, scrollY 84 gives 0.5 and scrollY 300 gives 1, which makes the
        // background alpha 255. alphaReverse is 1 at the top. Once scrolled, it is
        // min(toolbarHeight, 1, scrollY) divided by scrollY, so scrollY 4 gives 0.25.
        onScrollChangedListener =
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val toolbarHeight = (activity as? AppCompatActivity)?.supportActionBar?.height ?: 0
                val alpha =
                    Math.min(Math.max(scrollY, 0), toolbarHeight).toFloat() / toolbarHeight

                val alphaReverse: Float =
                    if (scrollY == 0) {
                        1f
                    } else {
                        Math.min(Math.min(toolbarHeight, 1), scrollY).toFloat() / scrollY
                    }

                // International markets keep the logo fully opaque, and domestic ones fade it in
                // with the scroll.
                applyHeaderAlpha(PrePurchaseSDK.currentMarketDomain, alpha)
                binding.countryPickerLayout.ivCountrySelector.alpha = alphaReverse
                binding.countryPickerLayout.pointerLayout.root.alpha = alphaReverse

                val newAlpha = (alpha * 255).toInt()
                mActionBarBackgroundDrawable?.alpha = newAlpha
            }

        binding.discoveryLayout.discoveryWebView.setOnScrollChangeListener(
            onScrollChangedListener
        )
    }

    /**
     * invalidateMenu asks the host to rebuild its menu. The provider is tied to the view lifecycle
     * at CREATED, so it is removed when the view is destroyed.
     */
    private fun setUpMenu() {
        (requireActivity() as? MenuHost)?.apply {
            invalidateMenu()
            addMenuProvider(
                this@PrePurchaseDeepLinkFragment, viewLifecycleOwner, Lifecycle.State.CREATED
            )
        }
    }

    private fun setBrandColor(color: Int) {
        brandColor = color
    }

    /**
     * Skipped while the activity is finishing. It resets the screen to home: hero cleared,
     * transparent brand-colored toolbar, menu hidden, and the web view offset by the status-bar
     * inset. The country selector is shown only in the TM app. Passing null for backbutton falls
     * back to the menu drawable.
     */
    private fun setupToolbarHome(backbutton: Int? = R.drawable.tm_menu) {
        if (activity?.isFinishing != true) {
            tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(true)
            cleanUpHero()
            updateToolbarVisibility(true)
            mBrandHomeAsUpIndicator = ResourcesCompat
                .getDrawable(
                    resources,
                    backbutton ?: R.drawable.tm_menu,
                    activity?.theme
                )
            mActionBarBackgroundDrawable = ColorDrawable(brandColor).apply {
                alpha = 0
            }
            isHome = true
            isSearch = false
            binding.setScrollBehavior(false)
            setWebViewTopMargin(statusBarInsets?.top ?: 0)
            Timber.i("XXX-PrePurchaseDeepLinkFragment setupToolbarHome")

            val region = PrePurchaseSDK.currentMarketDomain
            shouldShowICCPHeader(region)

            binding.countryPickerLayout.apply {
                root.visibility = View.VISIBLE
                ivCountrySelector.visibility =
                    if (PrePurchaseSDK.checkIfTmApp(requireContext()))
                        View.VISIBLE
                    else View.GONE

                toolbarTitle.text = null
                toolbarTitle.visibility = View.GONE
            }
            requireActivity().window.statusBarColor = brandColor
            viewModel.updateMenuVibility(false)
            // setSupportActionBar is called again so the new indicator and background drawable
            // apply to the current action bar.
            if ((activity as? AppCompatActivity) != null) {
                (activity as? AppCompatActivity)?.apply {
                    setSupportActionBar(binding.toolbarPrepurchase)
                    supportActionBar?.apply {
                        setDisplayHomeAsUpEnabled(true)
                        setDisplayShowHomeEnabled(true)
                        setDisplayShowTitleEnabled(false)
                        setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
                        setBackgroundDrawable(mActionBarBackgroundDrawable)
                    }
                }
            }
        }

    }
    /**
     * With shouldShowMenu true (detail pages), the toolbar is transparent, the detail layout is
     * visible and the menu is on. With false (results pages), the toolbar takes the brand color,
     * the country-picker layout holds the title and isSearch becomes true. Nothing happens without
     * an activity or while it is finishing.
     */
    private fun setToolbarNotHome(shouldShowMenu: Boolean) {
        val activity = activity ?: return
        if (activity.isFinishing) return

        tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(false)
        isHome = false
        isSearch = !shouldShowMenu
        val toolbarColor = if (shouldShowMenu) Color.TRANSPARENT else brandColor

        binding.appbar.visibility = View.VISIBLE
        updateToolbarVisibility(true)
        binding.countryPickerLayout.layout.isVisible = !shouldShowMenu
        binding.globalDetailLayout.root.isVisible = shouldShowMenu
        // isSearch has already been updated above, so a results page keeps the ICCP header that
        // setBrowsingView may have shown.
        hideICCPHeader()
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            // Initially set the back button icon to the selected theme
            mBrandHomeAsUpIndicator = ResourcesCompat.getDrawable(
                appCompatActivity.resources,
                R.drawable.ignite_back_button,
                appCompatActivity.theme
            )
            mActionBarBackgroundDrawable = ColorDrawable(toolbarColor).apply { alpha = 0x00 }
            appCompatActivity.setSupportActionBar(binding.toolbarPrepurchase)
            appCompatActivity.supportActionBar?.apply {
                setBackgroundDrawable(mActionBarBackgroundDrawable)
                setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
            }
            viewModel.updateMenuVibility(shouldShowMenu)

            // Set status bar color
            requireActivity().window.statusBarColor = toolbarColor
            Timber.i("Setting ToolBarNot Home with color: $toolbarColor")
            Timber.i("Setting ToolBarNot Home with Activity: ${requireActivity().javaClass.name}")
        }
    }

    private fun setTMLogoVisibility() {
        binding.countryPickerLayout.ivTmLogo.isVisible = isHome
    }

    /**
     * Goes back in web history when possible, collapsing the hero unless the current page is a
     * react tab. Otherwise it tells the host the flow is closed. Unlike onBackPressed, it does not
     * check isSearch.
     */
    internal fun onActionPressed() {
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else
            tmPrePurchaseNavigationListener?.onPrePurchaseClosed()
    }

    /**
     * The callback is always enabled, so on search pages system back is consumed and does nothing.
     * Otherwise it steps back in web history, or reports the back press to the host when there is
     * no history left.
     */
    private fun onBackPressed() {
        //when it is search based page no need to allow back navigation
        if (isSearch)
            return
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else {
            tmPrePurchaseNavigationListener?.onPrePurchaseBackPressed()
        }
    }

    /**
     * A null URL counts as not being a react tab, so the hero collapses.
     */
    private fun shouldCollapseHero() {
        if (!(binding.discoveryLayout.discoveryWebView.url?.isReactTab() ?: false))
            binding.appbar.setExpanded(false, true)
    }

    /**
     * The JS interface is added under javascriptInterfaceName, the same name
     * cleanUpLayoutListeners removes. The view model receives the web view callbacks. Wide
     * viewport and overview mode make pages fit the screen width.
     */
    private fun setupWebView() {

        binding.discoveryLayout.discoveryWebView.setBrandName(brandName)
        binding.discoveryLayout.discoveryWebView.addJavascriptInterface(
            viewModel.getDiscoveryJSInterface(),
            viewModel.javascriptInterfaceName
        )
        binding.discoveryLayout.discoveryWebView.setListener(viewModel)
        binding.discoveryLayout.discoveryWebView.setCustomDomain(viewModel.getDiscoveryHost(tmPrePurchaseWebsiteConfiguration.hostType))

        binding.discoveryLayout.discoveryWebView.settings.useWideViewPort = true
        binding.discoveryLayout.discoveryWebView.settings.loadWithOverviewMode = true
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
    }

    /**
     * Points the web view at the market's host before loading home. Analytics always records a
     * logged-out status here. isPageLoading is raised before the load so a same-market location
     * waits for PageFinished.
     */
    private fun loadDiscoveryHome(market: TMMarketDomain) {
        binding.discoveryLayout.discoveryWebView.setCustomDomain(
            viewModel.getDiscoveryHost(
                market
            )
        )

        this.googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                appInstallerID = this.appInstallerID,
                appName = this.appInstallerID,
                appID = this.appID, screenName = ScreenName.HOME_PAGE, event = Event.PREPURCHASE,
                loginStatus = "Login Status: false"
            ), { }, { }
        )
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK loadDiscoveryHome() invoked ")
        isPageLoading = true

        binding.discoveryLayout.discoveryWebView.loadHomePage()
    }

    /**
     * The artist path comes from the attraction_path string. If the web view's URL already
     * contains it, both the analytics call and the reload are skipped.
     */
    private fun loadDiscoveryArtist(attractionId: String, @ColorInt brandColor: Int) {
        setBrandColor(brandColor)
        val attractionPath = getString(R.string.attraction_path, attractionId)


        if (binding.discoveryLayout.discoveryWebView.url?.contains(attractionPath) == true) {
            // already in attractionId, do nothing
            return
        }
        this.googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                appInstallerID = this.appInstallerID,
                appName = this.appInstallerID,
                appID = this.appID,
                screenName = ScreenName.ARTIST_PAGE,
                event = Event.PREPURCHASE,

                attractionID = attractionId,
                loginStatus = "Login Status: false"
            ), { }, { }
        )

        binding.discoveryLayout.discoveryWebView.loadAttractionPage(attractionPath)
    }

    /**
     * Same rule as the artist loader: a URL that already contains the venue path causes no reload
     * and no analytics event.
     */
    private fun loadDiscoveryVenue(venueId: String, @ColorInt brandColor: Int) {
        setBrandColor(brandColor)
        val venuePath = resources.getString(R.string.venue_path, venueId)

        if (binding.discoveryLayout.discoveryWebView.url?.contains(venuePath) == true) {
            // already in venueId page, do nothing
            return
        }

        this.googleAnalyticsTracker.trackData(
            GoogleAnalyticsConfiguration(
                appInstallerID = this.appInstallerID,
                appName = this.appInstallerID,
                appID = this.appID,
                screenName = ScreenName.VENUE_PAGE,
                event = Event.PREPURCHASE,
                venueId = venueId,
                loginStatus = "Login Status: false"
            ), { }, { }
        )
        binding.discoveryLayout.discoveryWebView.loadVenuePage(venuePath)
    }

    /**
     * Tints the progress bar drawable with the brand color.
     */
    private fun setProgressColor() {
        // SRC_IN recolors the drawable to the brand color while keeping its shape. Only the
        // drawable for the bar's current mode is tinted, so switching modes later shows the
        // untinted one.
        val filter: ColorFilter? =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                brandColor,
                BlendModeCompat.SRC_IN
            )
        if (binding.progressBar.isIndeterminate)
            binding.progressBar.indeterminateDrawable?.colorFilter = filter
        else
            binding.progressBar.progressDrawable?.colorFilter = filter
    }
    /**
     * Items are looked up again each time the menu is prepared. Favorite shows only on TM-app
     * pages that are neither home nor search.
     */
    private fun prepareFavoriteOptionsMenu(menu: Menu?) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment prepareFavoriteOptionsMenu called")
        shareMenu = menu?.findItem(R.id.prepurchase_menu_item_share)
        favoriteMenu = menu?.findItem(R.id.prepurchase_menu_item_favorite)

        val shouldBeVisible = PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch
        updateMenuVisibility(
            favoriteMenu, shareMenu, shouldBeVisible,
            tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
        )
    }

    /**
     * International markets always keep the logo fully opaque, whatever the scroll position.
     */
    private fun applyHeaderAlpha(market: TMMarketDomain, alphaValue: Float) {
        val alpha = if (market.isInternational()) 1.0f else alphaValue
        binding.countryPickerLayout.ivTmLogo.alpha = alpha
    }


    /**
     * International markets show the ICCP header with an opaque logo. Domestic ones hide it and
     * start the logo transparent, so the scroll listener fades it in.
     */
    private fun shouldShowICCPHeader(market: TMMarketDomain) {
        with(binding.discoveryLayout.iccpHomePageHeaderView) {
            if (market.isInternational()) {
                visibility = View.VISIBLE
                binding.countryPickerLayout.ivTmLogo.alpha = 1.0f
                Timber.i("XXX-PrePurchaseDeepLinkFragment ${"shouldShowICCPHeader"} true")
            } else {
                visibility = View.GONE
                binding.countryPickerLayout.ivTmLogo.alpha = 0f
                Timber.i("XXX-PrePurchaseDeepLinkFragment ${"shouldShowICCPHeader"} false")
            }
        }
    }


    /**
     * On search pages the header is left as it is.
     */
    private fun hideICCPHeader() {
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"hideICCPHeader"}")
        if (!isSearch)
            binding.discoveryLayout.iccpHomePageHeaderView.visibility = View.GONE
    }

    /**
     * Updates the checked state, icon and spoken description together, so screen readers follow
     * the filled or empty heart.
     */
    private fun updateFavoriteMenu(state: Boolean) {
        // Ensure favoriteMenu is initialized before using it
        val menu = favoriteMenu ?: return

        if (state) {
            // If the user has set it as a favorite
            menu.apply {
                isChecked = true
                setIcon(R.drawable.ignite_favorite_icon_filled)
                // Since we update menu every time, its relevant to update the content description
                contentDescription = getString(R.string.remove_favorite)
            }
        } else {
            // If the user has not set it as a favorite
            menu.apply {
                isChecked = false
                setIcon(R.drawable.ignite_favorite_icon_empty)
                // Since we update menu every time, its relevant to update the content description
                contentDescription = getString(R.string.add_favorite)
            }
        }
    }

    /**
     * Returns when either item is missing, for example when onCreateMenu cleared the menu on home.
     * Share follows only the configuration's setting. Favorite needs isVisible and the TM app, and
     * its icon is then redrawn from the stored favorite state.
     */
    private fun updateMenuVisibility(
        favoriteMenu: MenuItem?,
        shareMenu: MenuItem?,
        isVisible: Boolean,
        shouldHandleShareShow: Boolean
    ) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"updateMenuVisibility"} called")
        if (favoriteMenu == null || shareMenu == null)
            return

        shareMenu.isVisible = shouldHandleShareShow
        val showMenu =
            isVisible && PrePurchaseSDK.checkIfTmApp(requireActivity().applicationContext)
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"updateMenuVisibility"} isVisible: $isVisible")
        favoriteMenu.isVisible = showMenu
        updateFavoriteMenu(viewModel.showFavoritesState)

    }

    /**
     * The menu is inflated and then cleared on home, search and review pages. The item lookups in
     * onPrepareMenu then return null.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.prepurchase_menu, menu)

        if (isHome || isSearch || viewModel.currentPage == TMDiscoveryState.ReviewPage) {
            menu.clear()
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        prepareFavoriteOptionsMenu(menu)
        super.onPrepareMenu(menu)
    }

    /**
     * Only set up for the TM app on a screen that starts at home, because isHome is still true
     * from its initial value at this point. A tap records the pointer key if the pointer is
     * showing, closes an expanded tutorial sheet, notifies the host and opens the drop-down under
     * the flag.
     */
    private fun setupCountrySelector() {
        if (!PrePurchaseSDK.checkIfTmApp(requireContext())) return
        if (!isHome) return
            val countrySelector = CountrySelectorUtils.getCountryFlag(PrePurchaseSDK.currentMarketDomain, requireContext())
            binding.countryPickerLayout.ivCountrySelector?.background = countrySelector
            binding.countryPickerLayout.ivCountrySelector.visibility = View.VISIBLE
            countryDropDownListener = CountryDropDownClickListener(binding.countryPickerLayout.ivCountrySelector, this)
            dropDown = TMPrePurchaseDropDown(binding.countryPickerLayout.ivCountrySelector.context, countryDropDownListener)
        binding.countryPickerLayout.ivCountrySelector.setOnClickListener {
            if (binding.countryPickerLayout.pointerLayout.root.isVisible) {
                setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
            }
            if (countrySwitchBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                removeTutorialOverlay()
            }
            tmPrePurchaseCountryPickerListener?.onCountryPickerOpened()
            dropDown?.show(binding.countryPickerLayout.ivCountrySelector)
            binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
        }
        countrySwitchBottomSheetBehavior = BottomSheetBehavior.from(binding.persistentBottomSheetLayout.bottomSheet)
    }

    /**
     * The home item shares onActionPressed with the toolbar icon. Favorite and share are handed to
     * the view model, whose LiveData later updates the icon or launches the share chooser.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            android.R.id.home -> {
                onActionPressed()
                return true
            }
            R.id.prepurchase_menu_item_favorite -> {
                Timber.i("XXX-PrePurchaseDeepLinkFragment onMenuItemSelected called")
                viewModel.onFavoriteMenuItemClicked()
                return true
            }
            R.id.prepurchase_menu_item_share -> {
                viewModel.onShareMenuItemClicked()
                return true
            }
            else -> return false
        }
    }


    /**
     * Called from onAttach, so requireActivity is valid. Registering with the fragment as owner
     * ties the callback to the fragment lifecycle.
     */
    private fun setOnBackPressedDispatcher() {
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            onBackPressedCallback
        )
    }

    private fun setListeners() {}

    /**
     * Public entry for the host to show the country tutorial. Tapping the dimmed background or
     * collapsing the sheet ends it. Each call adds another sheet callback. The sheet is only
     * expanded if setupCountrySelector created the behavior.
     */
    fun showBottomSheet() {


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
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                bottomSheet.animate().setDuration(300L)
            }
        })
        countrySwitchBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Storing the dialog key is what makes checkDialogDismissal hide the pointer on later home
     * pages.
     */
    private fun removeTutorialOverlay() {
        binding.discoveryLayout.transparentBackground.visibility = View.GONE
        binding.persistentBottomSheetLayout.root.visibility = View.GONE
        tmPrePurchaseCountryPickerListener?.onCountryPickerDialogDismissed()
        setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
    }

    /**
     * Runs in the view lifecycle scope, so a write that has not finished is cancelled if the view
     * is destroyed.
     */
    private fun setNewFeatureInteracted(prefKey: Preferences.Key<Boolean>) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.setNewFeatureInteracted(prefKey)
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onStop() invoked")
        // Same dismissal as onPause, for a dialog opened between pause and stop.
        errorDialog?.dismiss()
        errorDialog = null
    }

    override fun onLocationReceived(location: Location) {
        // The location is only forwarded to the view model here.
        viewModel.postLocationJSON(location)
    }

    /**
     * Holds the fragment so it can reach its private binding, view model and state. It lives as
     * long as the drop-down, which cleanUpLayoutListeners drops together with this listener.
     */
    private class CountryDropDownClickListener(
        private val applyView: ImageView,
        private val fragment: PrePurchaseDeepLinkFragment
    ) : TMPrePurchaseDropDownClickListener {

        override fun onMenuItemClicked(item: TMMarketDomain) {

            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() item: $item")

            Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() context: ${applyView.context}")

            // Clears any pending location so a payload from the old market is never pushed into
            // the new market's home page.
            PrePurchaseSDK.currentLocationPayload = null

            // The picker and web view are hidden right away. The new market is published through
            // updateBrowsingMarket. History clearing, domain, location skip flag, SDK market and
            // flag icon are all updated before the host is notified.
            val countryPickerLayout = fragment.binding.countryPickerLayout
            countryPickerLayout.ivTmLogo.visibility = View.GONE
            countryPickerLayout.root.visibility = View.GONE
            fragment.setWebViewVisibility(false)
            fragment.updateBrowsingMarket(item)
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
         * Only notifies the host. The selected market, if any, was already applied in
         * onMenuItemClicked.
         */
        override fun onMenuDismissed() {
            Timber.i("Country Selector Menu Dismissed")
            fragment.tmPrePurchaseCountryPickerListener?.onCountryPickerClosed()
        }
    }
}
