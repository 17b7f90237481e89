/*
 * Produces a ClientCredentialsContext from Koin when called. It takes the component's scope when
 * the component is scope-aware and the scope from ScopeProvider.rootScopeOf otherwise.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ClientCredentialsContextFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * A null qualifier selects the unqualified definition, and a null parameters lambda supplies
     * no injection parameters.
     */
    override fun invoke(): ClientCredentialsContext = if (component is KoinScopeComponent) {
        component.scope.get<ClientCredentialsContext>(qualifier, parameters)
    } else {
        ScopeProvider.rootScopeOf(component).get<ClientCredentialsContext>(qualifier, parameters)
    }
}
