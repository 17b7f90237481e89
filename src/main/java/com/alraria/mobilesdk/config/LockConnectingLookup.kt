package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockConnecting

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LockConnecting] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class LockConnectingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LockConnecting {
    /**
     * Looks up again on every invoke. Whether the same instance comes back depends on the Koin
     * definition. Null qualifier selects the unqualified definition.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<LockConnecting>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<LockConnecting>(qualifier, parameters)
    }
}
