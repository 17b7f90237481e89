package com.alraria.mobilesdk.config;

import org.koin.core.component.KoinComponent;
import org.koin.core.scope.Scope;

public abstract class ScopeProvider {

    // Returns the root scope of the component's Koin instance
    public static Scope rootScopeOf(KoinComponent koinObject) {
        return koinObject.getKoin().getScopeRegistry().getRootScope();
    }
}
