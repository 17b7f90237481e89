/*
 * Resolves LockLocking from Koin on invocation. It uses the component's scope when the component
 * is a KoinScopeComponent, and ScopeProvider.rootScopeOf otherwise.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockLocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LockLockingFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * The parameters lambda, if any, is handed to Koin rather than called here.
     */
    override fun invoke(): LockLocking = if (component is KoinScopeComponent) {
        // scope-aware -> scope instance
        component.scope.get<LockLocking>(qualifier, parameters)
    } else {
        // scope-unaware -> root instance
        ScopeProvider.rootScopeOf(component).get<LockLocking>(qualifier, parameters)
    }
}
