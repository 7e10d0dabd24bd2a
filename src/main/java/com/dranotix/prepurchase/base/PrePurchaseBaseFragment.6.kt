package com.dranotix.prepurchase.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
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

class PrePurchaseBaseFragment : BaseFragment(), MenuProvider, LocationUpdate {

    private var isSearch: Boolean = false
    /**
     * Default brand color, used until setBrandColor replaces it.
     */
    private var brandColor = Color.parseColor("#1f262d")
    private var mBrandHomeAsUpIndicator: Drawable? = null
    private var mActionBarBackgroundDrawable: Drawable? = null
    private var onScrollChangedListener: View.OnScrollChangeListener? = null
    private var tmPrePurchaseDrawerHandlerListener: TMPrePurchaseDrawerHandlerListener? = null
    private var statusBarInsets: Insets? = null
    private var homeActionDrawable: Int? = null
    private var artistID: String = ""
    private var venueID: String = ""
    private var isHome: Boolean = false

    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseBaseFragment()
        }
    }

    private fun checkPointerDismissal() {
        // The country pointer applies only inside the TM app and on the home screen.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Collects for the life of the view; the pointer is only ever shown here, never
                // hidden.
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

    private fun setIgniteLayoutVisibility() {
        // The title background is shown only in the TM app.
        updateVisibility(
            binding.collapsingHero.vTitleBackground, PrePurchaseSDK.checkIfTmApp(
                requireContext()
            ).run { if (this) View.VISIBLE else View.GONE }
        )
        binding.appbar.setExpanded(false)
    }

    private fun getDiscoveryDetails() {
        lifecycleScope.launch {
            when {
                // An artist ID takes precedence over a venue ID; when both are empty, nothing is
                // loaded and only a log line is written.
                artistID.isNotEmpty() -> {
                    setToolbarNotHome(true)
                    val artistData = viewModel.getAbstractEntity(artistID)
                    // A cached artist is reused only if it belongs to the current market domain;
                    // otherwise it is fetched again.
                    if (artistData?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
                        viewModel.updateCurrentAbstractEntity(artistData)
                    } else {
                        viewModel.fetchAttractionData(artistID)
                    }
                }

                venueID.isNotEmpty() -> {
                    setToolbarNotHome(true)
                    val venueData = viewModel.getAbstractEntity(venueID)
                    // Unlike artists, any cached venue is reused without checking its market
                    // domain.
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


    private fun setToolbarNavigation() {
        binding.toolbarPrepurchase.setNavigationOnClickListener { onActionPressed() }
    }

    private fun setupBaseToolbar() {
        (activity as? AppCompatActivity)?.apply {
            // When no home action drawable is set, the menu icon is used.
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
            // Fraction of the action bar height scrolled, clamped to 0..1; e.g. height 56 and y 28
            // give 0.5, and any y of 56 or more gives 1.
            val alpha: Float = y.coerceAtLeast(0).coerceAtMost(actionbarSize)
                .toFloat() / (actionbarSize)
            // Zero scroll is handled separately so the division below never divides by y = 0.
            val slideOffsetAlpha: Float = if (y == 0) {
                1f
            } else {
                // For a positive y and a nonzero bar height this is 1 / y, e.g. y 4 gives 0.25, so
                // the country selector fades quickly once scrolling starts.
                actionbarSize.coerceAtMost(1).coerceAtMost(y)
                    .toFloat() / (y)
            }
            applyHeaderAlpha(PrePurchaseSDK.currentMarketDomain, alpha)

            binding.countryPickerLayout.ivCountrySelector.alpha = slideOffsetAlpha
            binding.countryPickerLayout.pointerLayout.root.alpha = slideOffsetAlpha
            // Start appearing when y is zero
            mActionBarBackgroundDrawable?.alpha = (alpha * 0xFF).toInt()
        }
        binding.discoveryLayout.discoveryWebView.setOnScrollChangeListener(onScrollChangedListener)
    }

    private fun setUpMenu() {
        (requireActivity() as? MenuHost).run {
            this?.invalidateMenu()
            // Tied to the view lifecycle, so the provider is removed when the view is destroyed.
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




    private fun setupToolbarHome(@DrawableRes homeAsUpIndicatorDrawable: Int? = null) {
        // Stop before touching the toolbar or window when the activity is already finishing.
        if (activity?.isFinishing == true) return
        tmPrePurchaseDrawerHandlerListener?.isBrowsingHome(true)
        PrePurchaseSDK.discoveryHomeScreen = true
        cleanUpHero()
        updateToolbarVisibility(true)
        mBrandHomeAsUpIndicator =
            ResourcesCompat.getDrawable(
                this@PrePurchaseBaseFragment.resources,
                homeAsUpIndicatorDrawable ?: R.drawable.tm_menu,
                this@PrePurchaseBaseFragment.activity?.theme
            )

        // The action bar background starts fully transparent; the scroll listener raises its alpha
        // as the web view scrolls.
        mActionBarBackgroundDrawable =
            ColorDrawable(brandColor).apply {
                alpha = 0
            }
        isHome = true
        isSearch = false
        binding.setScrollBehavior(false)
        // Keeps the web view below the status bar; before insets are known, the margin is 0.
        setWebViewTopMargin((statusBarInsets?.top ?: 0))
        Timber.i("XXX-PrePurchaseFragment setupToolbarHome")
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
        binding.countryPickerLayout.apply {
            root.isVisible = true
            ivCountrySelector.isVisible = PrePurchaseSDK.checkIfTmApp(requireContext())
            toolbarTitle.text = null
            toolbarTitle.isVisible = false
        }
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


}
