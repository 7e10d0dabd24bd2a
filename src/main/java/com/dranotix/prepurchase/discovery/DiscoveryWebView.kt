package com.dranotix.prepurchase.discovery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dranotix.prepurchase.action.TMDiscoveryState
import org.json.JSONObject

/**
 * What the discovery web view reports: its page loads, the links it is asked to follow, and its
 * errors.
 */
interface DiscoveryWebViewListener {
    fun onPageStateChanged(state: TMDiscoveryState, url: String)

    /** True when the link is handled elsewhere and the web view must not follow it. */
    fun shouldInterceptUrl(url: String): Boolean

    fun onWebError(error: String)
}

/**
 * The discovery website of one market (its domain), branded for the host app.
 */
@SuppressLint("SetJavaScriptEnabled")
class DiscoveryWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var customDomain: String? = null
    private var listener: DiscoveryWebViewListener? = null

    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            request.isForMainFrame && listener?.shouldInterceptUrl(request.url.toString()) == true

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            listener?.onPageStateChanged(TMDiscoveryState.PageStarted, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            listener?.onPageStateChanged(TMDiscoveryState.PageFinished, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                listener?.onWebError(error.description.toString())
            }
        }
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = client
    }

    fun setCustomDomain(domain: String?) {
        customDomain = domain
    }

    /** The host app's name goes to the website in the user agent. */
    fun setBrandName(brandName: String?) {
        if (!brandName.isNullOrEmpty()) {
            settings.userAgentString = "${settings.userAgentString} $brandName"
        }
    }

    fun setListener(listener: DiscoveryWebViewListener?) {
        this.listener = listener
    }

    fun loadHomePage() = loadPath("")

    fun loadAttractionPage(path: String) = loadPath(path)

    fun loadVenuePage(path: String) = loadPath(path)

    fun loadInterceptedPage(path: String) = loadPath(path)

    fun loadDeepLinkPage(path: String) = loadPath(path)

    private fun loadPath(path: String) {
        loadUrl("$customDomain/$path")
    }

    /** Tells the page which address it is shown at, for its analytics. */
    fun trackURL(url: String) = callPage("trackURL", JSONObject.quote(url))

    /** Hands the page the user's location (a JSON object). */
    fun updateLocation(payload: String) = callPage("updateLocation", payload)

    fun showSearch() = callPage("showSearch", "")

    private fun callPage(function: String, argument: String) {
        evaluateJavascript("window.$function && window.$function($argument)", null)
    }

    /** Stops reporting to the screen that is going away. */
    fun destroyClient() {
        listener = null
        webViewClient = WebViewClient()
    }
}
