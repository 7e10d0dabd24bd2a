package com.dranotix.prepurchase

import com.dranotix.prepurchase.data.Location

/**
 * Hears the device location the host app hands to the SDK.
 */
interface LocationUpdate {
    fun onLocationReceived(location: Location)
}
