/*
 * Looks up a ClaimableLocksFetching through Koin on every invocation, so callers can hold this
 * object as a plain producer and put off resolution until they call it.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.ClaimableLocksFetching
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ClaimableLocksFetchingFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * The narrower return type still satisfies () -> Any?, and the qualifier and parameters pass
     * through unchanged on both branches.
     */
    override fun invoke(): ClaimableLocksFetching = if (component is KoinScopeComponent) {
        // scope-aware -> scope instance
        component.scope.get<ClaimableLocksFetching>(qualifier, parameters)
    } else {
        // scope-unaware -> root instance
        ScopeProvider.rootScopeOf(component).get<ClaimableLocksFetching>(qualifier, parameters)
    }
}
