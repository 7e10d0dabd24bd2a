package com.dranotix.prepurchase.base

import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.datastore.preferences.core.Preferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.data.Location
import com.dranotix.prepurchase.internal.PrePurchaseDataStore
import com.dranotix.prepurchase.listener.TMPrePurchaseCountrySelectorListener
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.util.TMPrePurchaseDropDown
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import kotlinx.coroutines.launch
import timber.log.Timber

class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    var isHome : Boolean = false

    private var dropDown: TMPrePurchaseDropDown? = null

    private var countrySwitchBottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var errorDialog : AlertDialog? = null

    private var countryDropDownListener: TMPrePurchaseDropDownClickListener? = null

    private var tmPrePurchaseCountryPickerListener :  TMPrePurchaseCountrySelectorListener? = null


    private fun setupCountrySelector() {
        // The selector is set up only inside the TM app and only when isHome is true. Otherwise
        // the flag icon keeps its layout visibility and no drop-down is created.
        if (!PrePurchaseSDK.checkIfTmApp(requireContext())) return
        if (!isHome) return
            val countrySelector = CountrySelectorUtils.getCountryFlag(PrePurchaseSDK.getCurrentMarketDomain(), requireContext())
            binding.countryPickerLayout.ivCountrySelector?.background = countrySelector
            binding.countryPickerLayout.ivCountrySelector.visibility = View.VISIBLE
            countryDropDownListener = CountryDropDownClickListener(binding.countryPickerLayout.ivCountrySelector, this)
            dropDown = TMPrePurchaseDropDown(binding.countryPickerLayout.ivCountrySelector.context, countryDropDownListener)
        binding.countryPickerLayout.ivCountrySelector.setOnClickListener {
            if (binding.countryPickerLayout.pointerLayout.root.isVisible) {
                // The pointer key is recorded only when the pointer was actually showing, so a
                // hidden pointer never counts as seen.
                setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_POINTER_KEY_BOOLEAN)
                binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
            }
            // Opening the picker while the tutorial sheet is expanded dismisses the overlay, which
            // also records the dialog key as interacted.
            if (countrySwitchBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                removeTutorialOverlay()
            }
            tmPrePurchaseCountryPickerListener?.onCountryPickerOpened()
            dropDown?.show(binding.countryPickerLayout.ivCountrySelector)
            binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
        }
        // The behavior is looked up only after the early returns pass, so when this method bails
        // out it stays null and showBottomSheet neither adds its callback nor expands the sheet.
        countrySwitchBottomSheetBehavior = BottomSheetBehavior.from(binding.persistentBottomSheetLayout.bottomSheet)
    }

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


    private fun setOnBackPressedDispatcher() {
        // The callback is enabled from the start. Because it is registered with this fragment as
        // owner, it only receives back presses while the fragment is at least started.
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
     * This is reached from three paths: a tap on the dimmed background, the sheet collapsing, and
     * the picker opening over an expanded sheet.
     */
    private fun removeTutorialOverlay() {
        binding.discoveryLayout.transparentBackground.visibility = View.GONE
        binding.persistentBottomSheetLayout.root.visibility = View.GONE
        tmPrePurchaseCountryPickerListener?.onCountryPickerDialogDismissed()
        setNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
    }

    private fun setNewFeatureInteracted(prefKey: Preferences.Key<Boolean>) {
        // This is tied to the view lifecycle, so the write is cancelled if the view is destroyed
        // first. viewLifecycleOwner throws when there is no view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.setNewFeatureInteracted(prefKey)
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK onStop() invoked")
        // The dialog is dismissed on stop so it does not outlive the fragment's window. It is
        // nulled so a later stop does not dismiss it again.
        errorDialog?.dismiss()
        errorDialog = null
    }

    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseDeepLinkFragment()
        }
    }

    override fun onLocationReceived(location: Location) {
        viewModel.postLocationJSON(location)
    }
}
