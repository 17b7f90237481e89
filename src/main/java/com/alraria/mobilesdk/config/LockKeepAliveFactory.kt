/*
 * Wraps a Koin lookup of LockKeepAlive in a no-argument function so it can be invoked later. It
 * resolves from the component's scope, or from ScopeProvider.rootScopeOf for a scope-unaware
 * component.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockKeepAlive
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LockKeepAliveFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * A missing definition surfaces as a Koin exception at call time.
     */
    override fun invoke(): LockKeepAlive = if (component is KoinScopeComponent) {
        // scope-aware -> scope instance
        component.scope.get<LockKeepAlive>(qualifier, parameters)
    } else {
        // scope-unaware -> root instance
        ScopeProvider.rootScopeOf(component).get<LockKeepAlive>(qualifier, parameters)
    }
}
