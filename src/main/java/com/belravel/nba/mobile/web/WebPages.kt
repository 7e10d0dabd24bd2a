package com.belravel.nba.mobile.web

import android.text.TextUtils
import android.webkit.WebView

/**
 * Shows a page saved earlier in the web view, as the page at url.
 */
fun showCachedPage(webView: WebView, url: String, html: String) {
    webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url)
}

/**
 * Shows that the page at url can't be had now.
 */
fun showErrorPage(webView: WebView, url: String) {
    val page = "<html><body><h1>This page isn't available</h1><p>" + TextUtils.htmlEncode(url) +
        " can't be loaded now. Check your connection and try again.</p></body></html>"
    webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", url)
}
