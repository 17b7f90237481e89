package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockClaiming

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [LockClaiming] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class LockClaimingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LockClaiming {
    /**
     * Looks up again on every invoke, with no caching here. A scoped component never falls back to
     * the root scope. A missing definition makes get throw.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<LockClaiming>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<LockClaiming>(qualifier, parameters)
    }
}
