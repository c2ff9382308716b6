package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.VirtualKeySource;
import com.solraria.kaas.library.storage.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() asks each provider for a value on every call, so each request is built from the values
 * returned at that moment.
 */
public final class VirtualKeyDeviceRequestFactory implements Factory<VirtualKeyDeviceRequest> {
    private Provider<JobExecutor> executorProvider;
    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<SessionStore> sessionStateProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<VirtualKeySource> virtualKeySourceProvider;

    @Override
    public VirtualKeyDeviceRequest get() {
        // The argument order is executor, instance, session store, BLE client, key source,
        // matching create().
        return new VirtualKeyDeviceRequest(executorProvider.get(), kaasInstanceProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), virtualKeySourceProvider.get());
    }

    public static VirtualKeyDeviceRequest create(JobExecutor executor, KaasInstance kaasInstance, SessionStore sessionState, KaasBleClient bleClient, VirtualKeySource virtualKeySource) {
        return new VirtualKeyDeviceRequest(executor, kaasInstance, sessionState, bleClient, virtualKeySource);
    }
}
