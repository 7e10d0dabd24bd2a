/*
 * Shows one external web page under a toolbar built in code, with no layout file. newInstance
 * stores the ExternalWebParams in the arguments under the class's full name, and onCreateView
 * reads them back under that same key to set the toolbar's title, its colour and the web view's
 * address. The back arrow pops the parent fragment manager's back stack, so it closes this page
 * only when the page was added to that stack.
 */
package com.dranotix.prepurchase

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dranotix.prepurchase.base.ExternalWebParams

/**
 * A page outside the discovery website, under a toolbar in the host's brand colour; its back
 * arrow closes it.
 */
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when there are no arguments, and the !! throws when the params
        // key is missing, so a fragment made without newInstance fails here the first time its
        // view is built.
        val params = BundleCompat.getParcelable(requireArguments(), ExternalWebParams::class.java.name, ExternalWebParams::class.java)!!
        val toolbar = Toolbar(requireContext()).apply {
            title = params.brandName
            setTitleTextColor(Color.WHITE)
            setBackgroundColor(params.brandColor)
            setNavigationIcon(R.drawable.ignite_back_button)
            setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        }
        val webView = WebView(requireContext()).apply {
            // A plain WebViewClient makes links load inside this web view instead of being handed
            // to another app.
            webViewClient = WebViewClient()
            loadUrl(params.url)
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // Taps stay on this page rather than reaching the screen below it.
            isClickable = true
            addView(toolbar)
            // In the vertical layout the toolbar takes its own height and the web view, matching
            // the parent, fills the rest.
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    companion object {
        fun newInstance(params: ExternalWebParams): Fragment =
            WebViewFragment().apply { arguments = bundleOf(ExternalWebParams::class.java.name to params) }
    }
}
