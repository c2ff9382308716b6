package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.a.EcuMessageSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Factory<EcuCommandDataRepository> {
    private final Provider<EcuMessageSource> dataSourceProvider;

    private EcuCommandDataRepositoryFactory(Provider<EcuMessageSource> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    public static EcuCommandDataRepositoryFactory create(Provider<EcuMessageSource> dataSourceProvider) {
        return new EcuCommandDataRepositoryFactory(dataSourceProvider);
    }

    @Override
    public EcuCommandDataRepository get() {
        return new EcuCommandDataRepository(dataSourceProvider.get());
    }
}
