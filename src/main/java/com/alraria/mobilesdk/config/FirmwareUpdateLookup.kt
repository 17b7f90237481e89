package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.FirmwareUpdate
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [FirmwareUpdate] from the component's own scope, or from the root scope when it has none.
 */
class FirmwareUpdateLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FirmwareUpdate {

    override fun invoke(): FirmwareUpdate =
        if (component is KoinScopeComponent) {
            // Resolves anew on each invoke and caches nothing. A null parameters factory means no
            // parameters are passed to the definition.
            component.scope.get<FirmwareUpdate>(qualifier = qualifier, parameters = parameters)
        } else {
            // Used when the component has no scope of its own.
            ScopeProvider.rootScopeOf(component).get(qualifier = qualifier, parameters = parameters)
        }

}
