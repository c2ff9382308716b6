/*
 * Supplies DiscoverVehicleData objects for Dagger. get pulls all seven dependencies from their
 * providers on each call and passes them to the package-private constructor, while the static
 * create takes ready-made dependencies and skips the providers. The session-state provider feeds
 * the session-open check in DiscoverVehicleData.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionVehicleDataRequestFactory implements Factory<DiscoverVehicleData> {

    private Provider<JobExecutor> executorProvider;
    private Provider<KaasInstance> kaasInstanceProvider;
    private Provider<KaasPreferences> sessionStateProvider;
    private Provider<KaasBleClient> bleClientProvider;
    private Provider<SelectedVirtualKeySource> virtualKeySourceProvider;
    /**
     * The two controller providers are passed by position: the first fills the rabbit parameter
     * and the second the mouse parameter. DiscoverVehicleData still selects by runtime class, so
     * the order does not decide which controller is used.
     */
    private Provider<VehicleDataController> firstControllerProvider;
    private Provider<VehicleDataController> secondControllerProvider;

    public SessionVehicleDataRequestFactory(Provider<JobExecutor> executorProvider, Provider<KaasInstance> kaasInstanceProvider, Provider<KaasPreferences> sessionStateProvider, Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeySource> virtualKeySourceProvider, Provider<VehicleDataController> firstControllerProvider, Provider<VehicleDataController> secondControllerProvider) {
        this.executorProvider = executorProvider;
        this.kaasInstanceProvider = kaasInstanceProvider;
        this.sessionStateProvider = sessionStateProvider;
        this.bleClientProvider = bleClientProvider;
        this.virtualKeySourceProvider = virtualKeySourceProvider;
        this.firstControllerProvider = firstControllerProvider;
        this.secondControllerProvider = secondControllerProvider;
    }

    @Override
    public DiscoverVehicleData get() {
        // The arguments follow the DiscoverVehicleData constructor order, with the executor first
        // and the KAAS instance second, which is the reverse of the order in
        // ClientDeviceRequestFactory.
        return new DiscoverVehicleData(executorProvider.get(), kaasInstanceProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), virtualKeySourceProvider.get(), firstControllerProvider.get(), secondControllerProvider.get());
    }

    /**
     * Builds the same object as get, without going through providers.
     */
    public static DiscoverVehicleData create(
        JobExecutor executor,
        KaasInstance kaasInstance,
        KaasPreferences sessionState,
        KaasBleClient bleClient,
        SelectedVirtualKeySource virtualKeySource,
        VehicleDataController rabbitController,
        VehicleDataController mouseController) {
        return new DiscoverVehicleData(executor, kaasInstance, sessionState, bleClient, virtualKeySource, rabbitController, mouseController);
    }
}
