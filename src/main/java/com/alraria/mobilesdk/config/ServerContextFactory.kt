/*
 * Resolves a ServerContext through Koin on each call, so the caller receives whatever instance the
 * chosen scope holds at that moment. Scope-aware components use their own scope, and others use
 * ScopeProvider.rootScopeOf.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.adapter.backend.ServerContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ServerContextFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * Returning ServerContext rather than Any? keeps typed use possible for direct callers.
     */
    override fun invoke(): ServerContext = if (component is KoinScopeComponent) {
        // scope-aware -> scope instance
        component.scope.get<ServerContext>(qualifier, parameters)
    } else {
        // scope-unaware -> root instance
        ScopeProvider.rootScopeOf(component).get<ServerContext>(qualifier, parameters)
    }
}
