/*
 * Dagger factory for VirtualKeyDataRepository. create stores the data source provider and the two
 * mapper providers without calling them. Each get() resolves all three and builds a new
 * repository, so any reuse of one instance depends on how the factory is scoped.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.a.VirtualKeyProvider;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataRepositoryFactory implements Factory<VirtualKeyDataRepository> {
    private final Provider<VirtualKeyProvider> dataSourceProvider;
    private final Provider<VirtualKeyEntityMapper> entityMapperProvider;
    private final Provider<VirtualKeyEntityListMapper> entityListMapperProvider;

    private VirtualKeyDataRepositoryFactory(Provider<VirtualKeyProvider> dataSourceProvider, Provider<VirtualKeyEntityMapper> entityMapperProvider, Provider<VirtualKeyEntityListMapper> entityListMapperProvider) {
        this.dataSourceProvider = dataSourceProvider;
        this.entityMapperProvider = entityMapperProvider;
        this.entityListMapperProvider = entityListMapperProvider;
    }

    public static VirtualKeyDataRepositoryFactory create(Provider<VirtualKeyProvider> dataSourceProvider, Provider<VirtualKeyEntityMapper> entityMapperProvider, Provider<VirtualKeyEntityListMapper> entityListMapperProvider) {
        return new VirtualKeyDataRepositoryFactory(dataSourceProvider, entityMapperProvider, entityListMapperProvider);
    }

    @Override
    public VirtualKeyDataRepository get() {
        // The arguments must stay in constructor order: data source, then single-entity mapper,
        // then list mapper.
        return new VirtualKeyDataRepository(dataSourceProvider.get(), entityMapperProvider.get(), entityListMapperProvider.get());
    }
}
