package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.FirmwareDownload

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [FirmwareDownload] from the component's own scope, or from the root scope
 * when the component has no scope of its own.
 */
class FirmwareDownloadLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> FirmwareDownload {
    /**
     * Looks up again on every invoke. Whether the same instance comes back depends on the Koin
     * definition. A missing definition makes get throw.
     */
    override fun invoke() = when (component) {
        is KoinScopeComponent ->
            component.scope.get<FirmwareDownload>(qualifier, parameters)
        else ->
            ScopeProvider.rootScopeOf(component).get<FirmwareDownload>(qualifier, parameters)
    }
}
