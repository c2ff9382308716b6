/*
 * A Dagger factory that yields DisconnectVehicle use cases from five dependencies: executor,
 * KaasInstance, session preferences, BLE client and selected-key source. The instance path reads
 * its values from providers kept since construction, while the static path takes values the caller
 * already holds. Both call the same constructor with the same argument order.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectVehicle_Factory implements Factory<DisconnectVehicle> {
  /**
   * Providers are kept rather than values, so whatever a provider returns at get() time, not at
   * construction, goes into the use case.
   */
  private Provider<JobExecutor> executorProvider;

  private Provider<KaasInstance> kaasInstanceProvider;

  private Provider<KaasPreferences> sessionStateProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<SelectedVirtualKeySource> virtualKeySourceProvider;

  /**
   * Only stores the providers; none is asked for a value here, so building the factory creates no
   * dependency.
   */
  public DisconnectVehicle_Factory(Provider<JobExecutor> executorProvider, Provider<KaasInstance> kaasInstanceProvider, Provider<KaasPreferences> sessionStateProvider, Provider<KaasBleClient> bleClientProvider, Provider<SelectedVirtualKeySource> virtualKeySourceProvider) {
    this.executorProvider = executorProvider;
    this.kaasInstanceProvider = kaasInstanceProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeySourceProvider = virtualKeySourceProvider;
  }

  /**
   * Builds an instance directly from the given arguments, without going through the providers.
   */
  public static DisconnectVehicle create(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, KaasBleClient bleClient, SelectedVirtualKeySource virtualKeySource) {
      // Needs no factory instance and no providers, so any caller holding the five values can
      // build the use case with the same constructor get() uses.
      return new DisconnectVehicle(executor, kaasInstance, sessionState, bleClient, virtualKeySource);
  }

  @Override
  public DisconnectVehicle get() {
      // Each call resolves every provider again and returns a new instance.
      return new DisconnectVehicle(executorProvider.get(), kaasInstanceProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), virtualKeySourceProvider.get());
  }
}
