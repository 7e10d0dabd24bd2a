package com.dranotix.prepurchase.base

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.datastore.preferences.core.Preferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.data.Location
import com.dranotix.prepurchase.internal.PrePurchaseDataStore
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.util.isInternational
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import kotlinx.coroutines.launch
import timber.log.Timber

class PrePurchaseBaseFragment() : BaseFragment(), LocationUpdate, MenuProvider {

    private var favoriteMenu: MenuItem? = null
    private var dropDown: TMPrePurchaseDropDown? = null
    private var tmPrePurchaseCountryPickerListener: TMPrePurchaseCountrySelectorListener? = null
    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null
    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var errorDialog: AlertDialog? = null
    internal var isHome: Boolean = false
    private var isSearch: Boolean = false

    private fun shouldShowICCPHeader(market: TMMarketDomain) {
        val iccpView = binding.discoveryLayout.iccpHomePageHeaderView

        if (market.isInternational) {
            iccpView.visibility = View.VISIBLE
            // Alpha rather than visibility keeps the logo taking up its space in the layout when
            // hidden.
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
        // In search mode the header is left as it is.
        if (!isSearch) {
            binding.discoveryLayout.iccpHomePageHeaderView.visibility = View.GONE
        }
    }


    private fun updateFavoriteMenu(isFavorite: Boolean) {
        Timber.i("XXX-PrePurchaseFragment updateMenuVisibility isFavorite: $isFavorite favoriteMenu: $favoriteMenu")
        // No-op until favoriteMenu has been set.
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

        // If either item is missing, neither visibility nor the favourite icon is updated.
        if (favoriteItem == null || shareItem == null) {
            return
        }
        if (isShareVisible) {
            shareItem.isVisible = isShareVisible
        } else {
            shareItem.isVisible = isShareVisible
        }
        Timber.i("XXX-PrePurchaseFragment updateMenuVisibility isVisible: $isVisible")
        if (isVisible) {
            // Even when visible is requested, the favourite item shows only inside the TM app.
            val isTMApp = PrePurchaseSDK.checkIfTmApp(requireActivity().applicationContext)
            favoriteItem.isVisible = isTMApp
        } else {
            favoriteItem.isVisible = false
        }
        // Re-syncs the icon with the view model state on every visibility change.
        updateFavoriteMenu(viewModel.showFavoritesState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.prepurchase_menu, menu)
        // Items are inflated first and then cleared, so home, search and the review page end up
        // with an empty menu.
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
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        // Bound to this fragment's lifecycle, so the callback is only active while the fragment is
        // at least started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    internal fun showBottomSheet() {
        binding.discoveryLayout.transparentBackground.visibility = View.VISIBLE
        binding.persistentBottomSheetLayout.root.visibility = View.VISIBLE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.VISIBLE

        binding.discoveryLayout.transparentBackground.setOnClickListener {
            removeTutorialOverlay()
        }

        // Each call registers a further callback on the same behavior, so every earlier one also
        // fires on later state changes.
        countrySwitchBottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Collapsing the sheet by any means, drag included, goes through the same
                    // dismissal as tapping the dimmed background.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        removeTutorialOverlay()
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                bottomSheet.animate().duration = 300
            }
        })

        countrySwitchBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun removeTutorialOverlay() {
        binding.discoveryLayout.transparentBackground.visibility = View.GONE
        binding.persistentBottomSheetLayout.root.visibility = View.GONE
        tmPrePurchaseCountryPickerListener?.onCountryPickerDialogDismissed()

        // All three dismissal paths (background tap, collapse, selector tap while expanded) record
        // the country dialog as interacted.
        setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
    }

    private fun setNewFeatureInteracted(feature: Preferences.Key<Boolean>) {
        // Tied to the view lifecycle, so the write is cancelled if the view is destroyed;
        // viewLifecycleOwner throws if called while there is no view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.setNewFeatureInteracted(feature)
        }
    }

    private fun setupCountrySelector() {

        // The country selector exists only on the home page of the TM app; otherwise dropDown and
        // the bottom sheet behavior stay null.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            val currentMarketDomain = PrePurchaseSDK.currentMarketDomain

            val ivCountrySelector = binding.countryPickerLayout.ivCountrySelector
            ivCountrySelector.background = CountrySelectorUtils.getCountryFlag(currentMarketDomain, requireContext())
            ivCountrySelector.visibility = View.VISIBLE

            countryDropDownListener = CountryDropDownClickListener(ivCountrySelector, this)

            val anchor = ivCountrySelector.context
            dropDown = TMPrePurchaseDropDown(anchor, countryDropDownListener)

            ivCountrySelector.setOnClickListener {
                // The pointer interaction is recorded only when the pointer was still showing, so
                // it is stored once per display.
                if (binding.countryPickerLayout.pointerLayout.root.visibility == View.VISIBLE) {
                    setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                    binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
                }
                countrySwitchBottomSheetBehavior?.let { bottomSheetBehavior ->
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        removeTutorialOverlay()
                    }
                }
                tmPrePurchaseCountryPickerListener?.onCountryPickerOpened()
                dropDown?.show(ivCountrySelector)
                binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
            }

            // Assigned only after the click listener is set; the listener reads this field at
            // click time, and until this runs showBottomSheet's calls on it do nothing.
            countrySwitchBottomSheetBehavior = BottomSheetBehavior.from(binding.persistentBottomSheetLayout.bottomSheet)
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.i("XXX-PrePurchaseBaseFragment SDK onStop() invoked")
        // Dismissed and dropped on stop, so a dialog is never kept across stop and start.
        errorDialog?.dismiss()
        errorDialog = null
    }

    override fun onLocationReceived(location: Location) {
        viewModel.postLocationJSON(location)
    }

    companion object {
        fun newInstance(): Fragment = PrePurchaseBaseFragment()
    }
}
