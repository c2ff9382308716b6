package com.solraria.kaas.library.operation;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * injectMembers reads the provider again on every call.
 */
public final class ClientDeviceRepositoryInjector implements MembersInjector<ClientDeviceOperation> {
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  @Override
  public void injectMembers(ClientDeviceOperation instance) {
    injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
    }

    /**
     * This writes the field directly, so clientDeviceRepository must stay visible within this
     * package.
     */
    public static void injectClientDeviceRepository(ClientDeviceOperation instance, ClientDeviceRepository clientDeviceRepository) {
        instance.clientDeviceRepository = clientDeviceRepository;
    }
}
