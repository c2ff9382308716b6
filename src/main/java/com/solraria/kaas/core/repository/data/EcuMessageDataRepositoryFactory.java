/*
 * Dagger factory for EcuMessageDataRepository. create keeps both providers without calling them.
 * Each get() resolves one message store and one EntityMapper and passes them to a new repository.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.a.EcuMessageStores;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageDataRepositoryFactory implements Factory<EcuMessageDataRepository> {
    private final Provider<EcuMessageStores> dataSourceProvider;
    private final Provider<EntityMapper> entityMapperProvider;

    private EcuMessageDataRepositoryFactory(Provider<EcuMessageStores> dataSourceProvider, Provider<EntityMapper> entityMapperProvider) {
        this.dataSourceProvider = dataSourceProvider;
        this.entityMapperProvider = entityMapperProvider;
    }

    public static EcuMessageDataRepositoryFactory create(Provider<EcuMessageStores> dataSourceProvider, Provider<EntityMapper> entityMapperProvider) {
        return new EcuMessageDataRepositoryFactory(dataSourceProvider, entityMapperProvider);
    }

    @Override
    public EcuMessageDataRepository get() {
        // Both providers are called on each get(), in the order of the constructor's arguments.
        return new EcuMessageDataRepository(dataSourceProvider.get(), entityMapperProvider.get());
    }
}
