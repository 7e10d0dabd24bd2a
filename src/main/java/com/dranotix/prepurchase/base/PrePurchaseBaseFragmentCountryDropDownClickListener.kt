package com.dranotix.prepurchase.base

import android.view.View
import android.widget.ImageView
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import timber.log.Timber

internal class PrePurchaseBaseFragmentCountryDropDownClickListener(
    private val applyView: ImageView,
    private val fragment: PrePurchaseBaseFragment
) : TMPrePurchaseDropDownClickListener {

    override fun onMenuItemClicked(item: TMMarketDomain) {

        Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() item: $item")

        Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() context: ${applyView.context}")

        // The stored location from the previous market is discarded before switching markets.
        PrePurchaseSDK.currentLocationPayload = null

        val countryPickerLayout = fragment.binding.countryPickerLayout
        countryPickerLayout.ivTmLogo.visibility = View.GONE
        countryPickerLayout.root.visibility = View.GONE
        // The picker and web view are hidden before the fragment's market and domain change.
        fragment.setWebViewVisibility(false)
        fragment.updateBrowsingMarket(item)
        // These flags are set before the domain is replaced, so the next load sees both the new
        // domain and the reset flags.
        fragment.clearHistory = true
        fragment.domain = fragment.viewModel.getDiscoveryHost(item)
        fragment.isFirstLocationJSCallBack = true
        // The global market is updated before the external listener is told, so the listener reads
        // the new value.
        PrePurchaseSDK.currentMarketDomain = item
        applyView.background = CountrySelectorUtils.getCountryFlag(item, applyView.context)
        Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() tmPrePurchaseCountryPickerListener before: ${fragment.tmPrePurchaseCountryPickerListener}")
        // The optional listener is notified last, after all fragment and global state reflects the
        // new market.
        fragment.tmPrePurchaseCountryPickerListener?.onMarketChange(item)
        Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() tmPrePurchaseCountryPickerListener after: ${fragment.tmPrePurchaseCountryPickerListener}")

        Timber.i("XXX-TMPrePurchaseDropDownItemAdapter onMenuItemClicked() background: ${applyView.background}")

        Timber.i("Selected Market Browsing Domain: $item")
    }

    override fun onMenuDismissed() {
        Timber.i("Country Selector Menu Dismissed")
        // Dismissal changes no fragment state; it is only forwarded to the optional listener.
        fragment.tmPrePurchaseCountryPickerListener?.onCountryPickerClosed()
    }
}
