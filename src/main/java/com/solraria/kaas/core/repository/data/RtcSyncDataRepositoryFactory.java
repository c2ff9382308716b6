/*
 * Dagger factory for RtcSyncDataRepository. create only stores the provider; each get() resolves a
 * data source provider and builds a new repository around it.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.RtcSyncDataSourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncDataRepositoryFactory implements Factory<RtcSyncDataRepository> {
    private final Provider<RtcSyncDataSourceProvider> dataSourceProviderProvider;

    private RtcSyncDataRepositoryFactory(Provider<RtcSyncDataSourceProvider> dataSourceProviderProvider) {
        this.dataSourceProviderProvider = dataSourceProviderProvider;
    }

    public static RtcSyncDataRepositoryFactory create(Provider<RtcSyncDataSourceProvider> dataSourceProviderProvider) {
        return new RtcSyncDataRepositoryFactory(dataSourceProviderProvider);
    }

    @Override
    public RtcSyncDataRepository get() {
        return new RtcSyncDataRepository(dataSourceProviderProvider.get());
    }
}
