// Stand-in for the ticket vendor's foundation module (not available here): the pages' cart event, as Gson reads it.
package com.dranotix.foundation.entity.cart

class AddToCartEvent(val cart: Cart?)

class Cart(val id: String?, val products: List<Product>?)

class Product(val id: String?, val name: String?, val price: Double?, val quantity: Int?)
