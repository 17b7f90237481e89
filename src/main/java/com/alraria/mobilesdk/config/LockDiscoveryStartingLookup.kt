package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockDiscoveryStarting
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [LockDiscoveryStarting] from the component's own scope, or from the root scope when it has none.
 */
class LockDiscoveryStartingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LockDiscoveryStarting {

    /**
     * Resolves anew on each call and caches nothing. A null qualifier selects the unqualified
     * definition, and Koin throws if no matching definition exists.
     */
    override fun invoke(): LockDiscoveryStarting =
        if (component is KoinScopeComponent) {
            component.scope.get<LockDiscoveryStarting>(qualifier = qualifier, parameters = parameters)
        } else {
            ScopeProvider.rootScopeOf(component).get(qualifier = qualifier, parameters = parameters)
        }

}
