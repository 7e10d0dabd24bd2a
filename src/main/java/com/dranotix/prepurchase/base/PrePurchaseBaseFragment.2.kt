package com.dranotix.prepurchase.base

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.gson.Gson
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.data.ArraySupportedUrl
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import timber.log.Timber

class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {

    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null

    private var statusBarInsets: Insets? = null

    private var homeActionDrawable: Int? = null

    private var artistID: String = ""

    private var venueID: String = ""

    /**
     * removeObservers(owner) drops every observer bound to the view lifecycle, wherever it was
     * added. viewLifecycleOwner throws if no view exists.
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

    private fun setSupportedUrls() {
        val inputStream = resources.openRawResource(R.raw.supported_urls)
        // use closes the reader and raw stream even if reading fails.
        val jsonString = inputStream.bufferedReader().use {
            it.readText()
        }
        val gson = Gson()
        // Gson returns null for an empty file rather than throwing.
        val jsonModel = gson.fromJson(jsonString, ArraySupportedUrl::class.java)
        viewModel.didSetSupportedUrls(jsonModel)
    }

    private fun setupMarketObserver() {
        viewModel.browsingMarket.observe(viewLifecycleOwner) {
            updateProgressBarVisibility(true)
            binding.countryPickerLayout.ivCountrySelector.background =
                CountrySelectorUtils.getCountryFlag(
                    PrePurchaseSDK.getCurrentMarketDomain(),
                    requireContext()
                )
            // The country selector is only shown inside the TM app and when enabled in the configuration
            binding.countryPickerLayout.ivCountrySelector.visibility =
                if (PrePurchaseSDK.checkIfTmApp(requireContext())) (if (tmPrePurchaseCountryConfiguration?.isCountrySelectorEnabled == true) View.VISIBLE else View.GONE) else View.GONE
            // The discovery home is reloaded on a market change only when neither an artist nor a
            // venue page is targeted.
            if (artistID.isEmpty() && venueID.isEmpty()) {
                binding.appbar.setExpanded(false)
                setupToolbarHome(homeActionDrawable)
                loadDiscoveryHome(PrePurchaseSDK.getCurrentMarketDomain())
            }
        }
    }

    private fun shouldFitSystemUI(fit: Boolean) {
        Timber.i("XXX-PrePurchaseBaseFragment SDK Should Window fit Decor: $fit")
        activity?.window?.let {
            // Passing false draws content edge to edge, so the insets listener must add the
            // margins itself. This does nothing when the fragment has no activity.
            WindowCompat.setDecorFitsSystemWindows(it, fit)
        }
    }

    private fun adjustToFitSystemUI() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarPrepurchase) { view, windowInsets ->
            statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val webViewLayoutParams = binding.discoveryLayout.discoveryWebView.layoutParams as ViewGroup.MarginLayoutParams
            val viewLayoutParams = binding.toolbarPrepurchase.layoutParams as ViewGroup.MarginLayoutParams
            val iccpHomepageHeaderLayoutParams = binding.discoveryLayout.iccpHomePageHeaderView.layoutParams
            // The header copies the toolbar's layout height so the page content starts level with
            // the toolbar's bottom edge.
            iccpHomepageHeaderLayoutParams.height = viewLayoutParams.height
            binding.discoveryLayout.iccpHomePageHeaderView.layoutParams = iccpHomepageHeaderLayoutParams
            binding.discoveryLayout.discoveryWebView.let {
                // Keeps web content above the navigation bar instead of drawn behind it.
                webViewLayoutParams.bottomMargin = navigationBarInsets.bottom
                it.layoutParams = webViewLayoutParams
            }
            view.let {
                // Pushes the toolbar below the status bar, e.g. a 24px status bar gives a 24px top
                // margin; 0 when no status bar inset is known.
                viewLayoutParams.topMargin = statusBarInsets?.top ?: 0
                it.layoutParams = viewLayoutParams
            }
            // Consuming the insets stops them from reaching the toolbar's child views, so the
            // margins set here are the only inset handling below the toolbar.
            WindowInsetsCompat.CONSUMED
        }
    }
}
