/*
 * Supplies ReadVehicleData objects for Dagger. get pulls the executor, KAAS instance, BLE client,
 * virtual key source and two vehicle data controllers from their providers on each call, and
 * create builds the same object from ready-made values. Unlike the DiscoverVehicleData factory, no
 * session preferences are passed.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VehicleDataRequestFactory implements Factory<ReadVehicleData> {
    private Provider<JobExecutor> executorProvider;
    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<SelectedVirtualKeySource> virtualKeySourceProvider;
    /**
     * The two controller providers are passed by position, first then second, into the parameters
     * that create names rabbitController and mouseController.
     */
    private Provider<VehicleDataController> firstControllerProvider;
    private Provider<VehicleDataController> secondControllerProvider;

    public VehicleDataRequestFactory(Provider<JobExecutor> executorProvider, Provider<KaasInstance> kaasInstanceProvider, Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeySource> virtualKeySourceProvider, Provider<VehicleDataController> firstControllerProvider, Provider<VehicleDataController> secondControllerProvider) {
        this.executorProvider = executorProvider;
        this.kaasInstanceProvider = kaasInstanceProvider;
        this.bleClientProvider = bleClientProvider;
        this.virtualKeySourceProvider = virtualKeySourceProvider;
        this.firstControllerProvider = firstControllerProvider;
        this.secondControllerProvider = secondControllerProvider;
    }

    @Override
    public ReadVehicleData get() {
        // Each get calls every provider once, so repeated calls may or may not share instances
        // depending on how the providers are scoped.
        return new ReadVehicleData(executorProvider.get(), kaasInstanceProvider.get(), bleClientProvider.get(), virtualKeySourceProvider.get(), firstControllerProvider.get(), secondControllerProvider.get());
    }

    /**
     * Builds the same object as get, without going through providers.
     */
    public static ReadVehicleData create(JobExecutor executor, KaasInstance kaasInstance, KaasBleClient bleClient, SelectedVirtualKeySource virtualKeySource, VehicleDataController rabbitController, VehicleDataController mouseController) {
        return new ReadVehicleData(executor, kaasInstance, bleClient, virtualKeySource, rabbitController, mouseController);
    }
}
