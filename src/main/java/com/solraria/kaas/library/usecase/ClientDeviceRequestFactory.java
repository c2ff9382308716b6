/*
 * Builds UpdateClientDevice objects for Dagger: get takes an executor and a KAAS instance from
 * their providers for the constructor, then sets the client device repository through
 * UpdateClientDevice_MembersInjector once the object exists.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceRequestFactory implements Factory<UpdateClientDevice> {

    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<JobExecutor> executorProvider;
    private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

    public ClientDeviceRequestFactory(Provider<KaasInstance> kaasInstanceProvider, Provider<JobExecutor> executorProvider, Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
        this.kaasInstanceProvider = kaasInstanceProvider;
        this.executorProvider = executorProvider;
        this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
    }

    @Override
    public UpdateClientDevice get() {
        // Each get call asks every provider again, so whether instances are shared depends on how
        // those providers are scoped.
        UpdateClientDevice provider = new UpdateClientDevice(executorProvider.get(), kaasInstanceProvider.get());
        // The repository is set only after the constructor returns, so it cannot be used while
        // UpdateClientDevice is being constructed.
        UpdateClientDevice_MembersInjector.injectClientDeviceRepository(provider, clientDeviceRepositoryProvider.get());
        return provider;
    }

    public static UpdateClientDevice create(JobExecutor executor, KaasInstance kaasInstance) {
        return new UpdateClientDevice(executor, kaasInstance);
    }
}
