/*
 * Supplies ScanVehicle use cases to the injection graph from the same five dependency types the
 * disconnect factory takes. The constructor only stores providers; get() resolves them into a new
 * use case, and the static create() builds one from values the caller already holds. Both paths
 * reach the same ScanVehicle constructor.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() asks each provider for a value on every call, so each ScanVehicle is built from the values
 * returned at that moment.
 */
public final class ScanVehicle_Factory implements Factory<ScanVehicle> {
    /**
     * Each field is a provider, not a value, so a provider returning a different object per call
     * gives every ScanVehicle its own instance of that dependency.
     */
    private Provider<JobExecutor> executorProvider;
    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<KaasPreferences> sessionStateProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<SelectedVirtualKeySource> virtualKeySourceProvider;

    /**
     * No provider is called here; building the factory resolves nothing.
     */
    public ScanVehicle_Factory(Provider<JobExecutor> executorProvider, Provider<KaasInstance> kaasInstanceProvider, Provider<KaasPreferences> sessionStateProvider, Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeySource> virtualKeySourceProvider) {
        this.executorProvider = executorProvider;
        this.kaasInstanceProvider = kaasInstanceProvider;
        this.sessionStateProvider = sessionStateProvider;
        this.bleClientProvider = bleClientProvider;
        this.virtualKeySourceProvider = virtualKeySourceProvider;
    }

    @Override
    public ScanVehicle get() {
        // The argument order is executor, instance, session store, BLE client, key source,
        // matching create().
        return new ScanVehicle(executorProvider.get(), kaasInstanceProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), virtualKeySourceProvider.get());
    }

    /**
     * Static and stateless: it ignores the stored providers, so it works without a factory
     * instance.
     */
    public static ScanVehicle create(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, KaasBleClient bleClient, SelectedVirtualKeySource virtualKeySource) {
        return new ScanVehicle(executor, kaasInstance, sessionState, bleClient, virtualKeySource);
    }
}
