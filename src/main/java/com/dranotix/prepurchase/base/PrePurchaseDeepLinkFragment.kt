package com.dranotix.prepurchase.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dranotix.authenticationsdk.AccessTokenData
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import com.dranotix.foundation.entity.TMAuthenticationParams
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.databinding.FragmentDiscoveryWebViewBinding
import com.dranotix.prepurchase.discovery.usecase.cookie.SavePrepurchaseCookieParams
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.viewmodel.DeepLinkViewModel
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import timber.log.Timber

class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    companion object {
        /**
         * These keys differ in case and must match the caller's keys exactly.
         */
        private const val KEY_ARTIST_ID = "artist_id"
        private const val KEY_VENUE_ID = "VENUE_ID"

        /**
         * No arguments bundle is set, so any extras must come from elsewhere.
         */
        fun newInstance(): Fragment = PrePurchaseDeepLinkFragment()
    }

    private var _binding: FragmentDiscoveryWebViewBinding? = null
    /**
     * Valid only while _binding is set, from onCreateView onward; reading it while _binding is
     * null throws a NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModel<DeepLinkViewModel>(named("DeeplinkViewModel"))
    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration

    private var appID: String? = null
    private var appInstallerID: String? = null

    private var domain: String? = null
    /**
     * Default brand colour, used until replaced.
     */
    private var brandColor = Color.parseColor("#1f262d")
    private var brandName: String = ""
    private var isSearch = false
    private var isHome = true
    private var isPageLoading = false
    private var reloadPage = false
    private var clearHistory = false
    private var expandAppBar = false

    //Drawable items
    private var homeActionDrawable: Int? = null
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var mActionBarBackgroundDrawable: Drawable? = null

    //Logon items
    private var deepLinkPath: String? = null

    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    private var errorDialog: AlertDialog? = null
    private var heroTarget: BitmapImageViewTarget? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null
    private var statusBarInsets: Insets? = null
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    private var tmAuthenticationParams: TMAuthenticationParams? = null
    private var tmDiscoveryAPI: TMDiscoveryAPI? = null
    private var tmPrePurchase: TMPrePurchase? = null
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null

    //inject helper classes
    private val glide by inject<RequestManager>()
    var tmAuthentication: TMAuthentication? = null
    var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null
    var tmPrePurchaseNavigationListener : TMPrePurchaseNavigationListener? = null
    var tmPrePurchaseShareListener: TMPrePurchaseSharingListener? = null
    var tmPrePurchaseFavoritesListener: TMPrePurchaseFavoritesListener? = null
    var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    var tmPrePurchaseWebAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null

    private var favoriteMenu: MenuItem? = null
    private var shareMenu: MenuItem? = null
    private var firstLaunch = true
    private var artistID: String = ""
    private var venueID: String = ""
    private var categoryID: String = ""
    private var cameFrom: String = ""
    private var isFirstLocationJSCallBack: Boolean = true

    /**
     * Registered as a property initializer so the launcher exists before the fragment reaches
     * STARTED, which AndroidX requires of registerForActivityResult.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // A missing or unparcelable extra falls back to a default AccessTokenData, so
                    // RESULT_OK always reaches onLoginSuccess.
                    val accessTokenData =
                        result.data?.getParcelableExtra<AccessTokenData>("ACCESS_TOKEN_DATA")
                            ?: AccessTokenData()
                    // The view model receives the token; nothing in this fragment reads it
                    // directly.
                    viewModel.onLoginSuccess(accessTokenData)
                    Timber.i("Login success")
                }

                // Result codes other than OK and CANCELED match no branch and are ignored.
                Activity.RESULT_CANCELED -> {
                    Timber.i("Login Failed/Canceled")
                }
            }
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onAttach() invoked")
        setOnBackPressedDispatcher()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext cannot throw here because the fragment is already attached when onCreate
        // runs.
        setContext(requireContext())
        // Extras are read before brandName is used as the fallback for appInstallerID.
        getExtras()
        activity?.invalidateOptionsMenu()
        appInstallerID = context?.packageName ?: brandName
        appID = "com.dranotix.prepurchase"
        PrePurchaseSDK.registerLocationListener(this)
        // Each new instance restarts the shared page-load counter at zero.
        PrePurchaseSDK.pageLoadCount = 0
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onCreate() invoked")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        _binding = FragmentDiscoveryWebViewBinding.inflate(inflater, container, false)
        shouldFitSystemUI(false)
        adjustToFitSystemUI()
        setSupportedUrls()
        return binding.root
    }

    internal fun updateBrowsingMarket(market: TMMarketDomain) {
        viewModel.updateBrowsingMarket(market)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setProgressColor()
        // The web view stays hidden and progress stays visible until a later step changes them.
        setWebViewVisibility(false)
        updateProgressBarVisibility(true)
        // setupViewModel runs before setObservers, so the observers attach to a view model that is
        // already configured.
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

    private fun setHeroGlideTarget(abstractEntity: DiscoveryAbstractEntity) {
        // This only builds the target; the image and its description are applied when Glide
        // delivers the bitmap.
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

    private fun setMemberInfo() {
        // With no memberInfo, no cookies are saved. The market is always US, and a null token or
        // hmacId is sent as an empty string.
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


    private fun updateMember() {
        // Same cookie save as setMemberInfo: US market, empty strings for null fields, and nothing
        // saved when memberInfo is null.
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
}
