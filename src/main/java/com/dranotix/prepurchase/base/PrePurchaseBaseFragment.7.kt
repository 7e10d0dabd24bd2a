package com.dranotix.prepurchase.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuProvider
import com.dranotix.analytics.google.Event
import com.dranotix.analytics.google.GoogleAnalyticsConfiguration
import com.dranotix.analytics.google.ScreenName
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.utils.isReactTab
import com.dranotix.discoveryapi.utils.toTMMarketDomain
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.listener.TMPrePurchaseFavoritesListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.listener.TMPrePurchaseSharingListener
import com.dranotix.prepurchase.listener.TMPrePurchaseUserAnalyticsListener
import com.dranotix.prepurchase.listener.TMPrePurchaseWebAnalyticsListener
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK

class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {

    private lateinit var appID: String
    private lateinit var appInstallerID: String
    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI
    private var tmAuthentication: TMAuthentication? = null
    private var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    private var tmPrePurchaseFavoritesListener: TMPrePurchaseFavoritesListener? = null
    private var tmPrePurchaseNavigationListener: TMPrePurchaseNavigationListener? = null
    private var tmPrePurchaseWebAnalyticsListener: TMPrePurchaseWebAnalyticsListener? = null
    private var tmPrePurchaseUserAnalyticsListener: TMPrePurchaseUserAnalyticsListener? = null
    private var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null
    private var tmPrePurchaseShareListener: TMPrePurchaseSharingListener? = null

    internal lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration

    private var mActionBarBackgroundDrawable: Drawable? = null
    private var mBrandHomeAsUpIndicator: Drawable? = null

    private var shareMenu: MenuItem? = null
    private var favoriteMenu: MenuItem? = null
    private var isSearch: Boolean = false
    /**
     * Default color until setBrandColor replaces it. It tints the search toolbar, the status bar
     * and the progress bar.
     */
    private var brandColor = Color.parseColor("#1f262d")
    private var isPageLoading: Boolean = false
    internal var isHome: Boolean = false

    private var brandName: String? = null

    /**
     * Sets up the toolbar for pages other than Home: the ActionBar background, the up indicator,
     * the status bar color and the visibility of the country picker and global detail layouts.
     * [shouldShowMenu] is false on the search page, which uses the brand color and hides the menu.
     */
    private fun setToolbarNotHome(shouldShowMenu: Boolean) {
        activity?.let {
            // A finishing activity gets no toolbar changes, and the home and search flags are left
            // as they were.
            if (!it.isFinishing) {
                tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(false)
                PrePurchaseSDK.setDiscoveryHomeScreen(false)
                isHome = false
                isSearch = !shouldShowMenu
                // Transparent when the menu is shown. The search page (no menu) uses the brand
                // color instead.
                val actionBarBackgroundColor = if (shouldShowMenu) Color.TRANSPARENT else brandColor
                binding.appbar.visibility = View.VISIBLE
                updateToolbarVisibility(true)
                // The country picker and the global detail layout are exclusive: search shows the
                // picker, other pages show the details.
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
                    // The background starts at alpha 0, so the ActionBar shows nothing until its
                    // alpha is raised elsewhere. The status bar below still gets the full, unfaded
                    // color.
                    mActionBarBackgroundDrawable =
                        ColorDrawable(actionBarBackgroundColor).also { it.alpha = 0 }
                    // This must run before the supportActionBar calls below, which act on
                    // whichever toolbar was last installed here.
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

    private fun setTMLogoVisibility() {
        binding.countryPickerLayout.ivTmLogo.let {
            if (isHome) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun onActionPressed() {
        // Unlike onBackPressed, this ignores isSearch. When there is no history it reports
        // onPrePurchaseClosed, not onPrePurchaseBackPressed.
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            // The hero is collapsed and the progress bar shown before goBack, so the previous page
            // loads with both already in place.
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else {
            tmPrePurchaseNavigationListener?.onPrePurchaseClosed()
        }
    }

    private fun onBackPressed() {
        // On the search page the back press does nothing at all, so it neither navigates the
        // WebView nor notifies the listener.
        if (isSearch) return
        else {
            if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
                shouldCollapseHero()
                updateProgressBarVisibility(true)
                binding.discoveryLayout.discoveryWebView.goBack()
            } else {
                tmPrePurchaseNavigationListener?.onPrePurchaseBackPressed()
            }
        }
    }

    private fun shouldCollapseHero() {
        // React tab URLs leave the app bar as it is, and every other URL collapses it with
        // animation.
        if (binding.discoveryLayout.discoveryWebView.url?.isReactTab() == true) {
            return
        }
        binding.appbar.setExpanded(false, true)
    }

    private fun setupWebView() {
        binding.discoveryLayout.discoveryWebView.setBrandName(brandName)
        binding.discoveryLayout.discoveryWebView.addJavascriptInterface(
            viewModel.getDiscoveryJSInterface(),
            viewModel.getJavascriptInterfaceName()
        )
        binding.discoveryLayout.discoveryWebView.setListener(viewModel)

        // A locale from the authentication configuration wins. If there is no authentication, or
        // its locale maps to no market, the website configuration's hostType is used instead.
        val localeMarket = tmAuthentication?.configuration?.base?.localeString.toTMMarketDomain()
        viewModel.getDiscoveryHost(localeMarket ?: tmPrePurchaseWebsiteConfiguration.hostType)
            .let { domain ->
                binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            }

        binding.discoveryLayout.discoveryWebView.settings.apply {
            // Together these make the page honor its viewport meta tag and open zoomed out to fit
            // the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }

    private fun loadDiscoveryHome(market: TMMarketDomain?) {
        binding.discoveryLayout.discoveryWebView.setCustomDomain(viewModel.getDiscoveryHost(market))
        getGoogleAnalyticsTracker().trackData(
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
        // The flag is set before the load starts, so callbacks fired during loading already see
        // it.
        isPageLoading = true
        binding.discoveryLayout.discoveryWebView.loadHomePage()
    }

    private fun loadDiscoveryArtist(attractionId: String, brandColor: Int) {
        setBrandColor(brandColor)
        val pathUrl = getString(R.string.attraction_path, attractionId)
        // The brand color above is applied even when we return here. A URL that already contains
        // the path skips both the reload and the analytics event, so repeated requests for the
        // same page are ignored.
        if (binding.discoveryLayout.discoveryWebView.url?.contains(pathUrl) == true) return
        getGoogleAnalyticsTracker().trackData(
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
        // Same early return as the artist page: the brand color is updated, but no reload and no
        // tracking happen.
        if (binding.discoveryLayout.discoveryWebView.url?.contains(pathUrl) == true) return
        getGoogleAnalyticsTracker().trackData(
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
        val progressFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                brandColor,
                BlendModeCompat.SRC_IN
            )

        // Only the drawable used by the current mode is tinted. SRC_IN keeps the drawable's shape
        // and paints it in brandColor.
        if (binding.progressBar.isIndeterminate) {
            binding.progressBar.indeterminateDrawable?.colorFilter = progressFilter
        } else {
            binding.progressBar.progressDrawable?.colorFilter = progressFilter
        }
    }

    private fun applyHeaderAlpha(market: TMMarketDomain, alphaValue: Float) {
        // International markets always show the logo fully opaque. For other markets the logo
        // follows alphaValue.
        binding.countryPickerLayout.ivTmLogo.alpha =
            if (isInternational(market)) 1f else alphaValue
    }

    private fun setListeners() {
        // The listeners may be null, but tmPrePurchaseWebsiteConfiguration and tmDiscoveryAPI are
        // lateinit and must already be assigned, or this throws.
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
        shareMenu = menu?.findItem(R.id.prepurchase_menu_item_share)
        favoriteMenu = menu?.findItem(R.id.prepurchase_menu_item_favorite)
        // Favorite and share appear only inside the TM app, and never on home or search. Share is
        // further gated by showShareToolbarButton.
        val isVisible = PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch
        updateMenuVisibility(
            favoriteItem = favoriteMenu,
            shareItem = shareMenu,
            isVisible = isVisible,
            isShareVisible = tmPrePurchaseWebsiteConfiguration.showShareToolbarButton
        )
    }

}
