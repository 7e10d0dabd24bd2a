package com.dranotix.prepurchase.base

import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import com.dranotix.analytics.google.Event
import com.dranotix.analytics.google.GoogleAnalyticsConfiguration
import com.dranotix.analytics.google.ScreenName
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.utils.isReactTab
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.listener.TMPrePurchaseNavigationListener
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import timber.log.Timber

/**
 * Fragment that shows a deep-linked discovery page in a web view, with a toolbar, menu and header
 * that change between home, search and detail pages.
 */
class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    lateinit var domain: String

    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration

    private var isPageLoading = false
    private var tmPrePurchaseNavigationListener: TMPrePurchaseNavigationListener? = null
    private var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null
    @ColorInt
    private var brandColor: Int = Color.parseColor("#1f262d")
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var mActionBarBackgroundDrawable: Drawable? = null

    private lateinit var appInstallerID: String

    private lateinit var appID: String

    private var shareMenu: MenuItem? = null
    private var favoriteMenu: MenuItem? = null
    private var isSearch = false
    var isHome = false
    private var brandName: String? = null

    private fun setToolbarNotHome(shouldShowMenu: Boolean) {
        val activity = activity ?: return
        // Stops before touching the binding or the action bar when the fragment is detached or its
        // activity is finishing.
        if (activity.isFinishing) return

        tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(false)
        isHome = false
        // A page without the menu counts as search, so the country picker replaces the detail
        // layout and back navigation is blocked.
        isSearch = !shouldShowMenu
        val toolbarColor = if (shouldShowMenu) Color.TRANSPARENT else brandColor

        binding.appbar.visibility = View.VISIBLE
        updateToolbarVisibility(true)
        binding.countryPickerLayout.layout.isVisible = !shouldShowMenu
        binding.globalDetailLayout.root.isVisible = shouldShowMenu
        // Runs after isSearch is assigned because hideICCPHeader reads it.
        hideICCPHeader()
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            // Initially set the back button icon to the selected theme
            mBrandHomeAsUpIndicator = ResourcesCompat.getDrawable(
                appCompatActivity.resources,
                R.drawable.ignite_back_button,
                appCompatActivity.theme
            )
            // The background starts fully transparent (alpha 0), while the status bar below gets
            // toolbarColor at full opacity.
            mActionBarBackgroundDrawable = ColorDrawable(toolbarColor).apply { alpha = 0x00 }
            // Must come before supportActionBar is read so the background and indicator go to this
            // toolbar.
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

    internal fun onActionPressed() {
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else
            tmPrePurchaseNavigationListener?.onPrePurchaseClosed()
    }

    private fun onBackPressed() {
        //when it is search based page no need to allow back navigation
        if (isSearch)
            // Search pages swallow back presses; onActionPressed has no such check.
            return
        if (binding.discoveryLayout.discoveryWebView.canGoBack()) {
            shouldCollapseHero()
            updateProgressBarVisibility(true)
            binding.discoveryLayout.discoveryWebView.goBack()
        } else {
            tmPrePurchaseNavigationListener?.onPrePurchaseBackPressed()
        }
    }

    private fun shouldCollapseHero() {
        // A null URL counts as not a React tab, so the app bar still collapses.
        if (!(binding.discoveryLayout.discoveryWebView.url?.isReactTab() ?: false))
            binding.appbar.setExpanded(false, true)
    }

    private fun setupWebView() {

        binding.discoveryLayout.discoveryWebView.setBrandName(brandName)
        binding.discoveryLayout.discoveryWebView.addJavascriptInterface(
            viewModel.getDiscoveryJSInterface(),
            viewModel.getJavascriptInterfaceName()
        )
        binding.discoveryLayout.discoveryWebView.setListener(viewModel)
        binding.discoveryLayout.discoveryWebView.setCustomDomain(viewModel.getDiscoveryHost(tmPrePurchaseWebsiteConfiguration.getHostType()))

        binding.discoveryLayout.discoveryWebView.settings.useWideViewPort = true
        binding.discoveryLayout.discoveryWebView.settings.loadWithOverviewMode = true
        // This second setCustomDomain call replaces the host set from the host type above, so
        // domain must be assigned before setupWebView runs or the lateinit read throws.
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
    }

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

    private fun loadDiscoveryArtist(attractionId: String, @ColorInt brandColor: Int) {
        // The brand color is applied even when the early return below skips the reload.
        setBrandColor(brandColor)
        val attractionPath = getString(R.string.attraction_path, attractionId)


        // A current URL that already contains the path skips both the reload and the analytics
        // event, so repeated deep links are not tracked twice.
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
     * Same flow as loadDiscoveryArtist, for venue paths.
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
        // SRC_IN keeps the drawable's own alpha and replaces its color with brandColor; a null
        // filter clears any tint.
        val filter: ColorFilter? =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                brandColor,
                BlendModeCompat.SRC_IN
            )
        // Only the drawable matching the current mode is tinted.
        if (binding.progressBar.isIndeterminate)
            binding.progressBar.indeterminateDrawable?.colorFilter = filter
        else
            binding.progressBar.progressDrawable?.colorFilter = filter
    }
    private fun prepareFavoriteOptionsMenu(menu: Menu?) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment prepareFavoriteOptionsMenu called")
        shareMenu = menu?.findItem(R.id.prepurchase_menu_item_share)
        favoriteMenu = menu?.findItem(R.id.prepurchase_menu_item_favorite)

        // The favorite item shows only inside the TM app and never on home or search pages.
        val shouldBeVisible = PrePurchaseSDK.checkIfTmApp(requireContext()) && !isHome && !isSearch
        updateMenuVisibility(
            favoriteMenu, shareMenu, shouldBeVisible,
            tmPrePurchaseWebsiteConfiguration.getShowShareToolbarButton()
        )
    }

    private fun applyHeaderAlpha(market: TMMarketDomain, alphaValue: Float) {
        // International markets always show the logo at full opacity, whatever the scroll value.
        val alpha = if (market.isInternational()) 1.0f else alphaValue
        binding.countryPickerLayout.ivTmLogo.alpha = alpha
    }


    private fun shouldShowICCPHeader(market: TMMarketDomain) {
        with(binding.discoveryLayout.iccpHomePageHeaderView) {
            if (market.isInternational()) {
                visibility = View.VISIBLE
                // The logo alpha follows the header: fully shown with the international header,
                // hidden without it.
                binding.countryPickerLayout.ivTmLogo.alpha = 1.0f
                Timber.i("XXX-PrePurchaseDeepLinkFragment ${"shouldShowICCPHeader"} true")
            } else {
                visibility = View.GONE
                binding.countryPickerLayout.ivTmLogo.alpha = 0f
                Timber.i("XXX-PrePurchaseDeepLinkFragment ${"shouldShowICCPHeader"} false")
            }
        }
    }


    private fun hideICCPHeader() {
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"hideICCPHeader"}")
        // Search pages keep the header visible.
        if (!isSearch)
            binding.discoveryLayout.iccpHomePageHeaderView.visibility = View.GONE
    }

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

    private fun updateMenuVisibility(
        favoriteMenu: MenuItem?,
        shareMenu: MenuItem?,
        isVisible: Boolean,
        shouldHandleShareShow: Boolean
    ) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"updateMenuVisibility"} called")
        // Both items are null after onCreateMenu clears the menu, so this returns without changing
        // anything.
        if (favoriteMenu == null || shareMenu == null)
            return

        // Share visibility follows the configuration only, not isVisible.
        shareMenu.isVisible = shouldHandleShareShow
        val showMenu =
            isVisible && PrePurchaseSDK.checkIfTmApp(requireActivity().applicationContext)
        Timber.i("XXX-PrePurchaseDeepLinkFragment ${"updateMenuVisibility"} isVisible: $isVisible")
        favoriteMenu.isVisible = showMenu
        // The icon and description are refreshed on every prepare, so they match the latest
        // favorite state.
        updateFavoriteMenu(viewModel.getShowFavoritesState())

    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.prepurchase_menu, menu)

        // Items are inflated and then cleared, so home, search and review pages show an empty
        // menu.
        if (isHome || isSearch || viewModel.getCurrentPage() == TMDiscoveryState.ReviewPage) {
            menu.clear()
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        prepareFavoriteOptionsMenu(menu)
        // Runs on each menu invalidation, so the item references and their visibility are re-read
        // every time.
        super.onPrepareMenu(menu)
    }

}
