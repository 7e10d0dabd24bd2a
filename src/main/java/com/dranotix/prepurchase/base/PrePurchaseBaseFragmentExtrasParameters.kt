/*
 * Builds Koin parameters for a PrePurchaseBaseFragment, putting the discovery API key first and
 * the host type second. Both are read from the fragment on each invoke, not captured at
 * construction.
 */
package com.dranotix.prepurchase.base

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal class PrePurchaseBaseFragmentExtrasParameters(val fragment: PrePurchaseBaseFragment) :
    Function0<ParametersHolder> {

    override operator fun invoke(): ParametersHolder {

        return parametersOf(
            fragment.tmPrePurchase.discoveryAPIKey,
            fragment.tmPrePurchaseWebsiteConfiguration.hostType
        )
    }
}
