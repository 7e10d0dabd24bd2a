// Stand-in for the ticket vendor's foundation module (not available here): the pages' purchase event, as Gson reads it.
package com.dranotix.foundation.entity.transaction

import com.dranotix.foundation.entity.cart.Product

class TransactionEvent(val transaction: Transaction?)

class Transaction(val id: String?, val total: Double?, val products: List<Product>?)
