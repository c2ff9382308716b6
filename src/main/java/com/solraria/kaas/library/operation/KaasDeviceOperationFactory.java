package com.solraria.kaas.library.operation;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.OperationExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.session.SessionState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KaasDeviceOperationFactory implements Factory<KaasDeviceOperation> {
  private Provider<OperationExecutor> executorProvider;

  private Provider<KaasInstance> kaasInstanceProvider;

  private Provider<SessionState> sessionStateProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<SelectedVirtualKeyProvider> internalProvider;

  /**
   * Builds an instance directly from the given arguments, without going through the providers.
   */
  public static KaasDeviceOperation create(OperationExecutor executor, KaasInstance kaasInstance, SessionState sessionState, KaasBleClient bleClient, SelectedVirtualKeyProvider internal) {
      KaasDeviceOperation instance = new KaasDeviceOperation(executor, kaasInstance, sessionState, bleClient, internal);
      return instance;
  }

  @Override
  public KaasDeviceOperation get() {
      // Each call resolves every provider again and returns a new instance.
      return new KaasDeviceOperation(executorProvider.get(), kaasInstanceProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), internalProvider.get());
  }
}
