package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.FirmwareCheck

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [FirmwareCheck] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class FirmwareCheckLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> FirmwareCheck {
    /**
     * Looks up again on every invoke, with no caching here. Null qualifier or parameters select
     * the unqualified definition without injected parameters. A missing definition makes get
     * throw.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<FirmwareCheck>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<FirmwareCheck>(qualifier, parameters)
    }
}
