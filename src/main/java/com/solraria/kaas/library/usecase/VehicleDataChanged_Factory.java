/*
 * Builds VehicleDataChanged instances for Dagger in two ways. The static create takes ready
 * values. get pulls a value from each of the seven providers and calls the constructor anew on
 * every call.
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

public final class VehicleDataChanged_Factory implements Factory<VehicleDataChanged> {
	private Provider<KaasInstance> kaasInstanceProvider;
	/**
	 * Supplies the JobExecutor. This factory's constructor takes it second, after the KaasInstance
	 * provider, while VehicleDataChanged expects it first, so get reorders the two.
	 */
	private Provider<JobExecutor> dependenciesProvider;
	private Provider<KaasPreferences> sessionStoreProvider;
	private Provider<KaasBleClient> bleClientProvider;
	private Provider<SelectedVirtualKeySource>
			sessionManagerProvider;
	/**
	 * The two controller providers share one type, so only argument position tells them apart.
	 * Rabbit must come sixth and mouse seventh; swapping them still compiles.
	 */
	private Provider<VehicleDataController>
			rabbitDataControllerProvider;
	private Provider<VehicleDataController>
			mouseDataControllerProvider;

	public VehicleDataChanged_Factory(Provider<KaasInstance> kaasInstanceProvider, Provider<JobExecutor> dependenciesProvider, Provider<KaasPreferences> sessionStoreProvider, Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeySource> sessionManagerProvider, Provider<VehicleDataController> rabbitDataControllerProvider, Provider<VehicleDataController> mouseDataControllerProvider) {
		this.kaasInstanceProvider = kaasInstanceProvider;
		this.dependenciesProvider = dependenciesProvider;
		this.sessionStoreProvider = sessionStoreProvider;
		this.bleClientProvider = bleClientProvider;
		this.sessionManagerProvider = sessionManagerProvider;
		this.rabbitDataControllerProvider = rabbitDataControllerProvider;
		this.mouseDataControllerProvider = mouseDataControllerProvider;
	}

	/**
	 * Takes its arguments in VehicleDataChanged's constructor order, JobExecutor first, despite
	 * the Provider suffixes in their names.
	 */
	public static VehicleDataChanged create(
			JobExecutor dependenciesProvider,
			KaasInstance kaasInstanceProvider,
			KaasPreferences sessionStoreProvider,
			KaasBleClient bleClientProvider,
			SelectedVirtualKeySource sessionManagerProvider,
			VehicleDataController rabbitDataControllerProvider,
			VehicleDataController mouseDataControllerProvider) {
		return new VehicleDataChanged(dependenciesProvider,
				kaasInstanceProvider,
				sessionStoreProvider,
				bleClientProvider,
				sessionManagerProvider
				, rabbitDataControllerProvider, mouseDataControllerProvider);
	}

	@Override
	public final VehicleDataChanged get() {
		// Each provider's get runs in argument order on every call. Whether it returns shared or
		// new objects depends on the providers passed in.
		return new VehicleDataChanged(
				dependenciesProvider.get(),
				kaasInstanceProvider.get(),
				sessionStoreProvider.get(),
				bleClientProvider.get(),
				sessionManagerProvider.get(),
				rabbitDataControllerProvider.get(),
				mouseDataControllerProvider.get());
	}
}
