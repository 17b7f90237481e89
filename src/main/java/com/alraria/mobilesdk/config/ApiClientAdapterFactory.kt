/*
 * Resolves an ApiClientAdapter from Koin each time it is invoked. It uses the component's own
 * scope if the component is a KoinScopeComponent, and otherwise the scope that
 * ScopeProvider.rootScopeOf returns.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ApiClientAdapterFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * Koin's get throws if no definition matches the type and qualifier.
     */
    override fun invoke(): ApiClientAdapter = if (component is KoinScopeComponent) {
        component.scope.get<ApiClientAdapter>(qualifier, parameters)
    } else {
        ScopeProvider.rootScopeOf(component).get<ApiClientAdapter>(qualifier, parameters)
    }
}
