/*
 * Dagger members injector that sets the clientDeviceRepository field of an UpdateClientDevice from
 * a provider.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateClientDevice_MembersInjector implements MembersInjector<UpdateClientDevice> {
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public UpdateClientDevice_MembersInjector(Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  @Override
  public void injectMembers(UpdateClientDevice instance) {
    // The provider is queried on every injection, so whether instances are shared depends on its
    // binding.
    injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
    }

    /**
     * Static, so generated code can set the field without an injector instance.
     */
    public static void injectClientDeviceRepository(UpdateClientDevice instance, ClientDeviceRepository clientDeviceRepository) {
        instance.clientDeviceRepository = clientDeviceRepository;
    }
}
