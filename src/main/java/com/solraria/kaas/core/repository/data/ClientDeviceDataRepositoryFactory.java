/*
 * Dagger factory. create only keeps the provider; each get() pulls a data source from it and
 * builds a new ClientDeviceDataRepository, so any sharing of one instance depends on how the
 * factory is scoped.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.a.EcuCommandPrivate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements Factory<ClientDeviceDataRepository> {
    private final Provider<EcuCommandPrivate> dataSourceProvider;

    private ClientDeviceDataRepositoryFactory(Provider<EcuCommandPrivate> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    public static ClientDeviceDataRepositoryFactory create(Provider<EcuCommandPrivate> dataSourceProvider) {
        return new ClientDeviceDataRepositoryFactory(dataSourceProvider);
    }

    @Override
    public ClientDeviceDataRepository get() {
        return new ClientDeviceDataRepository(dataSourceProvider.get());
    }
}
