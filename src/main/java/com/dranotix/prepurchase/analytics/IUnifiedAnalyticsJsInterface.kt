/*
 * Declares the calls a web page's JavaScript can make once an implementation is registered with a
 * WebView; four pass a JSON string and one takes no arguments.
 */
package com.dranotix.prepurchase.analytics

import android.webkit.JavascriptInterface
import org.json.JSONException

internal interface IUnifiedAnalyticsJsInterface {
    @JavascriptInterface
    @Throws(JSONException::class)
    fun appviewLogPageView(json: String)

    @JavascriptInterface
    fun appviewLogAction(json: String)

    @JavascriptInterface
    fun appviewAddToCartEvent(json: String)

    @JavascriptInterface
    fun appviewTransactionEvent(json: String)

    @JavascriptInterface
    fun displayNativeLocationSelector()
}
