package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockDisconnecting

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LockDisconnecting] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class LockDisconnectingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LockDisconnecting {
    /**
     * Looks up again on every invoke, with no caching here. A scoped component never falls back to
     * the root scope. A missing definition makes get throw.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<LockDisconnecting>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<LockDisconnecting>(qualifier, parameters)
    }
}
