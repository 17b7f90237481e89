package com.alraria.mobilesdk.config.module;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.SingleInstanceFactory;

public abstract class SingleInstanceIndexer {

    /**
     * Indexes a definition within a module for primary type
     * @param definition Bean definition to index
     * @param module Module to index to
     * @return Single instance factory created for the definition
     */
    static public SingleInstanceFactory indexSingleFactory(BeanDefinition definition, org.koin.core.module.Module module) {
        SingleInstanceFactory instanceFactory = new SingleInstanceFactory(definition);

        module.indexPrimaryType(instanceFactory);

        return instanceFactory;
    }
}
