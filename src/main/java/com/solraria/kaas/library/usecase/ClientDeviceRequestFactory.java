package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceRequestFactory implements Factory<ClientDeviceRequest> {

    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<JobExecutor> executorProvider;
    private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

    @Override
    public ClientDeviceRequest get() {
        // The constructor takes the executor first, even though the fields list the instance
        // first.
        ClientDeviceRequest provider = new ClientDeviceRequest(executorProvider.get(), kaasInstanceProvider.get());
        // The repository is set after construction. create() skips this step, so its result gets
        // no repository.
        ClientDeviceRequestMembersInjector.injectClientDeviceRepository(provider, clientDeviceRepositoryProvider.get());
        return provider;
    }

    public static ClientDeviceRequest create(JobExecutor executor, KaasInstance kaasInstance) {
        return new ClientDeviceRequest(executor, kaasInstance);
    }
}
