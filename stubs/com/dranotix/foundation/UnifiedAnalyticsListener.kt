// Stand-in for the ticket vendor's foundation module (not available here).
package com.dranotix.foundation

import com.dranotix.foundation.entity.cart.Cart
import com.dranotix.foundation.entity.cart.Product
import com.dranotix.foundation.entity.transaction.Transaction

/**
 * Hears the discovery pages' analytics: page views, actions, carts and purchases.
 */
interface UnifiedAnalyticsListener {
    fun didViewPage(data: Map<String, Any?>)
    fun didPerformActionWith(data: Map<String, Any?>)
    fun didTransaction(transaction: Transaction, products: List<Product>, data: Map<String, Any?>)
    fun didAddToCart(cart: Cart, products: List<Product>, data: Map<String, Any?>)
}
