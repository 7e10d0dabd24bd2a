/*
 * Resolves a TMDiscoveryAPI from a Koin scope when invoked, repeating the scope lookup on every
 * call with the stored qualifier and parameters; a null qualifier selects the unqualified
 * definition.
 */
package com.dranotix.prepurchase.base

import com.dranotix.discoveryapi.TMDiscoveryAPI
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PrePurchaseBaseFragmentDiscoveryApiInjection(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : Function0<TMDiscoveryAPI> {

    override operator fun invoke(): TMDiscoveryAPI {
        return scope.get(
            clazz = TMDiscoveryAPI::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
