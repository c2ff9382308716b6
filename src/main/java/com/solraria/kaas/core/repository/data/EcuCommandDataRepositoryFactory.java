/*
 * Dagger factory for EcuCommandDataRepository. create only stores the provider; each get()
 * resolves a new data source provider and wraps it in a new repository.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.a.EcuCommandDataSourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Factory<EcuCommandDataRepository> {
    private final Provider<EcuCommandDataSourceProvider> dataSourceProvider;

    private EcuCommandDataRepositoryFactory(Provider<EcuCommandDataSourceProvider> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    public static EcuCommandDataRepositoryFactory create(Provider<EcuCommandDataSourceProvider> dataSourceProvider) {
        return new EcuCommandDataRepositoryFactory(dataSourceProvider);
    }

    @Override
    public EcuCommandDataRepository get() {
        return new EcuCommandDataRepository(dataSourceProvider.get());
    }
}
