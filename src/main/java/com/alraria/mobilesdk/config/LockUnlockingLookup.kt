package com.alraria.mobilesdk.config

import com.alraria.mobilesdk.api.LockUnlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a [LockUnlocking] from the component's own scope, or from the root scope when it has none.
 */
class LockUnlockingLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LockUnlocking {

    override fun invoke(): LockUnlocking =
        if (component is KoinScopeComponent) {
            // Scoped components resolve through their own scope. A missing definition makes Koin
            // throw here, not when the lookup is created.
            component.scope.get<LockUnlocking>(qualifier = qualifier, parameters = parameters)
        } else {
            // Used when the component has no scope of its own.
            ScopeProvider.rootScopeOf(component).get(qualifier = qualifier, parameters = parameters)
        }

}
