package com.solraria.kaas.core.repository.internal.di.component;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope is per built component. Each component instance owns its own RestApi, database
 * and repositories.
 */
@Singleton
@Component(modules = {RepositoryModule.class})
public interface RepositoryComponent {
    /*
    Is to be used in RepositoryFactory to inject its dependencies.
     */
    void inject(RepositoryFactory repositoryFactory);
}
