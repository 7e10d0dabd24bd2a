// Stand-in for the ticket vendor's foundation module (not available here): tidies the pages' analytics before they are handed on.
package com.dranotix.foundation

import com.dranotix.foundation.entity.cart.AddToCartEvent
import com.dranotix.foundation.entity.cart.Cart
import com.dranotix.foundation.entity.cart.Product
import com.dranotix.foundation.entity.transaction.Transaction
import com.dranotix.foundation.entity.transaction.TransactionEvent

object UalUtils {

    /** The entries that have a value. */
    fun cleanMap(map: Map<String, Any?>): Map<String, Any?> = map.filterValues { it != null && it != "" }

    fun cleanAction(map: Map<String, Any?>): Map<String, Any?> = cleanMap(map)

    /** The purchase, when the event names one. */
    fun getTransaction(event: TransactionEvent?): Transaction? = event?.transaction?.takeIf { !it.id.isNullOrEmpty() }

    /** The cart, when it holds products. */
    fun getCart(event: AddToCartEvent?): Cart? = event?.cart?.takeIf { !it.products.isNullOrEmpty() }

    /** The products that name what they are. */
    fun cleanProductsList(products: List<Product>?, json: Map<String, Any?>): List<Product> =
        products.orEmpty().filter { !it.id.isNullOrEmpty() }

    /** The purchase's own entries, without its products, keyed without "transaction.". */
    fun cleanTransaction(map: Map<String, Any?>): Map<String, Any?> = section(map, "transaction.")

    /** The cart's own entries, without its products, keyed without "cart.". */
    fun cleanAddToCart(map: Map<String, Any?>): Map<String, Any?> = section(map, "cart.")

    private fun section(map: Map<String, Any?>, prefix: String): Map<String, Any?> =
        cleanMap(map).filterKeys { it.startsWith(prefix) && !it.startsWith(prefix + "products") }
            .mapKeys { it.key.removePrefix(prefix) }
}
