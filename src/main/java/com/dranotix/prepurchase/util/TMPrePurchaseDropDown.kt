/*
 * Shows the markets in a modal, single-choice popup anchored to a view. current holds the checked
 * market: it starts from PrePurchaseSDK.currentMarketDomain and changes on a tap or on
 * onMarketUpdate. A tap updates the check, dismisses the popup and then reports the chosen market.
 * Because dismissing fires the dismiss listener, onMenuDismissed is reached on a tap as well as on
 * a cancel.
 */
package com.dranotix.prepurchase.util

import android.content.Context
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.prepurchase.listener.TMPrePurchaseDropDownClickListener
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK

/**
 * The country drop-down: the markets, the current one checked; a choice or a dismissal goes to the
 * listener.
 */
class TMPrePurchaseDropDown(context: Context, private val listener: TMPrePurchaseDropDownClickListener?) {

    private val markets = TMMarketDomain.values()
    private val popup = ListPopupWindow(context)
    private var current = PrePurchaseSDK.currentMarketDomain

    init {
        popup.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, markets.map { it.name }))
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            onMarketUpdate(markets[position])
            popup.dismiss()
            listener?.onMenuItemClicked(markets[position])
        }
        popup.setOnDismissListener { listener?.onMenuDismissed() }
    }

    fun show(anchor: View) {
        popup.anchorView = anchor
        popup.show()
        // The popup's list view exists only after show, so the choice mode and the check are set
        // here, not in init. Before the first show, onMarketUpdate only records current.
        popup.listView?.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        popup.listView?.setItemChecked(markets.indexOf(current), true)
    }

    /** The market the user is in now, checked when the drop-down shows. */
    fun onMarketUpdate(market: TMMarketDomain) {
        current = market
        popup.listView?.setItemChecked(markets.indexOf(market), true)
    }
}
