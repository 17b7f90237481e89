package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockDiscoveryStopping
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [LockDiscoveryStopping] from the component's own scope, or from the root scope when it has none.
 */
class LockDiscoveryStoppingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LockDiscoveryStopping {

    /**
     * Resolves anew on each call and caches nothing. Scope components use their own scope, others
     * the root scope. A null qualifier selects the unqualified definition.
     */
    override fun invoke(): LockDiscoveryStopping =
        if (component is KoinScopeComponent) {
            component.scope.get<LockDiscoveryStopping>(qualifier = qualifier, parameters = parameters)
        } else {
            ScopeProvider.rootScopeOf(component).get(qualifier = qualifier, parameters = parameters)
        }

}
