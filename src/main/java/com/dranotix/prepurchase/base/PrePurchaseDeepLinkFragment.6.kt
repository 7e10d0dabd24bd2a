package com.dranotix.prepurchase.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.internal.PrePurchaseDataStore
import com.dranotix.prepurchase.listener.TMPrePurchaseDrawerHandlerListener
import com.dranotix.prepurchase.util.setScrollBehavior
import com.dranotix.prepurchase.util.updateVisibility
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hosts the discovery web view under a brand toolbar; as a MenuProvider it is registered in
 * setUpMenu against the view lifecycle.
 */
class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {
    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseDeepLinkFragment()
        }
    }

    private var isSearch = false
    private var mActionBarBackgroundDrawable: Drawable? = null
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null
    private var statusBarInsets: Insets? = null
    private var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null

    private var artistID: String? = ""
    private var venueID: String? = ""
    internal var isHome = false
    private var brandColor = Color.parseColor("#1f262d")


    private fun checkPointerDismissal() {
        if (PrePurchaseSDK.checkIfTmApp(requireContext())) {
            if (isHome) {
                // Collection stops when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                        .collectLatest {
                            // The pointer stays visible until it is tapped once; the stored flag
                            // then keeps it hidden on later visits.
                            if (!it) {
                                binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE
                                binding.countryPickerLayout.pointerLayout.root.setOnClickListener {
                                    binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
                                    // Runs in the fragment scope rather than the view scope, so
                                    // the write is not tied to the view's lifetime.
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

    fun showCountryPointer() {
        binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE
    }


    private fun updateToolbarVisibility(visibility: Boolean) {
        binding.toolbarPrepurchase.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun updateProgressBarVisibility(visibility: Boolean) {
        binding.progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun setIgniteLayoutVisibility() {
        updateVisibility(
            binding.collapsingHero.vTitleBackground,
            if (PrePurchaseSDK.checkIfTmApp(requireContext())) View.VISIBLE else View.GONE
        )
        // The app bar starts collapsed.
        binding.appbar.setExpanded(false)

    }

    private fun getDiscoveryDetails() {

        lifecycleScope.launch {

            when {
                // An artist id wins when both ids are set.
                !artistID.isNullOrEmpty() -> {
                    setToolbarNotHome(true)
                    val abstractEntity = viewModel.getAbstractEntity(artistID ?: "")
                    // A stored entity is reused only if it belongs to the current market domain;
                    // otherwise the attraction is fetched again.
                    if (abstractEntity?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
                        viewModel.updateCurrentAbstractEntity(abstractEntity)
                    } else {
                        viewModel.fetchAttractionData(artistID ?: "")
                    }
                }
                // Reached only when artistID is null or empty.
                !venueID.isNullOrEmpty() -> {
                    setToolbarNotHome(true)
                    viewModel.getAbstractEntity(artistID ?: "")?.let {
                        viewModel.updateCurrentAbstractEntity(it)
                    }
                        ?: run {
                            viewModel.fetchVenueData(venueID ?: "")
                        }
                }
                else -> {
                    Timber.i("XXX-PrePurchaseDeepLinkFragment getDiscoveryDetails() called and returned")
                    // With neither id set nothing is loaded.
                    return@launch
                }

            }
        }
    }

    // Initialize and set up the toolbar and its navigation

    private fun setToolbarNavigation() {
        binding.toolbarPrepurchase.setNavigationOnClickListener {
            onActionPressed()
        }
    }

    private fun setupBaseToolbar() {
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            mBrandHomeAsUpIndicator =
                ResourcesCompat.getDrawable(
                    appCompatActivity.resources,
                    R.drawable.ignite_back_button,
                    activity?.theme
                )
            // supportActionBar refers to this toolbar only after it is set, so the setup below
            // must follow.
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
        onScrollChangedListener =
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val toolbarHeight = (activity as? AppCompatActivity)?.supportActionBar?.height ?: 0
                // Scroll is clamped to 0..toolbarHeight, so the header fades in over one toolbar
                // height: toolbarHeight 168 and scrollY 84 give 0.5.
                val alpha =
                    Math.min(Math.max(scrollY, 0), toolbarHeight).toFloat() / toolbarHeight

                val alphaReverse: Float =
                    if (scrollY == 0) {
                        1f
                    } else {
                        // For a toolbar at least 1px tall this is 1/scrollY, so scrollY 4 gives
                        // 0.25; a negative scrollY gives 1.
                        Math.min(Math.min(toolbarHeight, 1), scrollY).toFloat() / scrollY
                    }

                applyHeaderAlpha(PrePurchaseSDK.currentMarketDomain, alpha)
                binding.countryPickerLayout.ivCountrySelector.alpha = alphaReverse
                binding.countryPickerLayout.pointerLayout.root.alpha = alphaReverse

                // Drawable alpha runs 0..255, so 0.5 becomes 127.
                val newAlpha = (alpha * 255).toInt()
                // This is the drawable set as the action bar background in setupToolbarHome, so
                // the bar fades with scroll.
                mActionBarBackgroundDrawable?.alpha = newAlpha
            }

        binding.discoveryLayout.discoveryWebView.setOnScrollChangeListener(
            onScrollChangedListener
        )
    }

    private fun setUpMenu() {
        (requireActivity() as? MenuHost)?.apply {
            invalidateMenu()
            // Tied to viewLifecycleOwner, so the provider is removed when the view is destroyed.
            addMenuProvider(
                this@PrePurchaseDeepLinkFragment, viewLifecycleOwner, Lifecycle.State.CREATED
            )
        }
    }

    private fun setBrandColor(color: Int) {
        brandColor = color
    }

    /**
     * A null argument also falls back to tm_menu.
     */
    private fun setupToolbarHome(backbutton: Int? = R.drawable.tm_menu) {
        // Skipped while the activity is finishing, since requireActivity and requireContext are
        // used below.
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
            // Starts fully transparent; the scroll listener raises the alpha.
            mActionBarBackgroundDrawable = ColorDrawable(brandColor).apply {
                alpha = 0
            }
            isHome = true
            isSearch = false
            setScrollBehavior(binding, false)
            // Without recorded status bar insets the margin is 0.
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
            if ((activity as? AppCompatActivity) != null) {
                (activity as? AppCompatActivity)?.apply {
                    setSupportActionBar(binding.toolbarPrepurchase)
                    supportActionBar?.apply {
                        setDisplayHomeAsUpEnabled(true)
                        setDisplayShowHomeEnabled(true)
                        setDisplayShowTitleEnabled(false)
                        setHomeAsUpIndicator(mBrandHomeAsUpIndicator)
                        // Same instance whose alpha the scroll listener changes.
                        setBackgroundDrawable(mActionBarBackgroundDrawable)
                    }
                }
            }
        }

    }
}
