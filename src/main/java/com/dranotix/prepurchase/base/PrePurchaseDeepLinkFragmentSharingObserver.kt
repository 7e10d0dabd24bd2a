package com.dranotix.prepurchase.base

import timber.log.Timber

/**
 * Only logs the value; a null intent is logged as "null".
 */
val PrePurchaseDeepLinkFragmentSharingObserver: (String?) -> Unit = { intent: String? ->
    Timber.i("Sharing initiated: $intent")
}
