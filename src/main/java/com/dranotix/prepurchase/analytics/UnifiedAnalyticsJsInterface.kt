/*
 * Receives analytics payloads from page JavaScript as JSON strings and forwards cleaned values to
 * a UnifiedAnalyticsListener. Page views go through the mapper, actions are flattened into a map,
 * and cart and transaction events are parsed with Gson, then flattened again so extra fields can
 * be read. setListener can replace or clear the listener, and while it is null, every call still
 * parses its input but delivers nothing.
 */
package com.dranotix.prepurchase.analytics

import android.webkit.JavascriptInterface
import com.github.wnameless.json.flattener.JsonFlattener
import com.google.gson.Gson
import com.dranotix.foundation.UalUtils
import com.dranotix.foundation.UnifiedAnalyticsListener
import com.dranotix.foundation.entity.cart.AddToCartEvent
import com.dranotix.foundation.entity.transaction.TransactionEvent
import com.dranotix.prepurchase.internal.mapper.UALPageViewMapper
import org.json.JSONException
import timber.log.Timber

internal open class UnifiedAnalyticsJsInterface(
    listener: UnifiedAnalyticsListener,
    private val mapper: UALPageViewMapper
) : IUnifiedAnalyticsJsInterface {

    /**
     * Kept as a nullable var, apart from the constructor argument, so setListener can detach it;
     * every callback reaches it through a safe call.
     */
    private var listener: UnifiedAnalyticsListener? = listener

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun appviewLogPageView(json: String) {
        val pageView = UalUtils.cleanMap(mapper.jsonStringToMap(json))
        listener?.didViewPage(pageView)
    }

    @JavascriptInterface
    override fun appviewLogAction(json: String) {
        val actionFlat = JsonFlattener.flattenAsMap(json)
        listener?.didPerformActionWith(
            UalUtils.cleanAction(
                actionFlat
            )
        )
    }

    fun setListener(listener: UnifiedAnalyticsListener?) {
        this.listener = listener
    }

    @JavascriptInterface
    override fun appviewTransactionEvent(json: String) {
        val transactionEvent = Gson().fromJson(json, TransactionEvent::class.java)
        // When UalUtils.getTransaction returns null, nothing reaches the listener; otherwise the
        // raw JSON is flattened into dotted keys so product and transaction fields can be cleaned
        // from it.
        UalUtils.getTransaction(transactionEvent)?.let { transaction ->
            val cleanJson = JsonFlattener.flattenAsMap(json)
            val products = UalUtils.cleanProductsList(
                transactionEvent.transaction?.products, cleanJson
            )
            listener?.didTransaction(
                transaction, products,
                UalUtils.cleanTransaction(cleanJson)
            )
        }
    }

    @JavascriptInterface
    override fun appviewAddToCartEvent(json: String) {
        val addToCartEvent = Gson().fromJson(json, AddToCartEvent::class.java)
        // This follows the transaction pattern: a null cart from UalUtils.getCart skips the
        // callback entirely.
        UalUtils.getCart(addToCartEvent)?.let { cart ->
            val cleanJson = JsonFlattener.flattenAsMap(json)
            val products =
                UalUtils.cleanProductsList(addToCartEvent.cart?.products, cleanJson)
            listener?.didAddToCart(
                cart, products,
                UalUtils.cleanAddToCart(cleanJson)
            )
        }
    }

    @JavascriptInterface
    override fun displayNativeLocationSelector() {
        // This only logs the request; the listener is not notified and no selector is opened here.
        Timber.i("International Requesting Native Location Selector")
    }
}
