/*
 * Returns a LockEventListening resolved by Koin each time it is invoked. A KoinScopeComponent
 * supplies its own scope, and any other component falls back to the scope that
 * ScopeProvider.rootScopeOf yields.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockEventListening
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LockEventListeningFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * No instance is cached here, so reuse depends on how the definition is declared.
     */
    override fun invoke(): LockEventListening = if (component is KoinScopeComponent) {
        // scope-aware -> scope instance
        component.scope.get<LockEventListening>(qualifier, parameters)
    } else {
        // scope-unaware -> root instance
        ScopeProvider.rootScopeOf(component).get<LockEventListening>(qualifier, parameters)
    }
}
