/*
 * Fetches a MobileKeysAdapter from Koin whenever invoked. It prefers the scope of a
 * KoinScopeComponent and otherwise uses the scope that ScopeProvider.rootScopeOf gives for the
 * component.
 */
package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.adapter.mobilekeys.MobileKeysAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class MobileKeysAdapterFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {
    /**
     * Both branches forward the same qualifier and parameters, so only the scope differs.
     */
    override fun invoke(): MobileKeysAdapter = if (component is KoinScopeComponent) {
        component.scope.get<MobileKeysAdapter>(qualifier, parameters)
    } else {
        ScopeProvider.rootScopeOf(component).get<MobileKeysAdapter>(qualifier, parameters)
    }
}
