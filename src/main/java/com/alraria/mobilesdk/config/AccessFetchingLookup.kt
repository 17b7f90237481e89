package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.AccessFetching

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [AccessFetching] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class AccessFetchingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AccessFetching {
    /**
     * Looks up again on every invoke, with no caching here. Null qualifier or parameters select
     * the unqualified definition without injected parameters.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<AccessFetching>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<AccessFetching>(qualifier, parameters)
    }
}
