/*
 * Supplies ClientDeviceRepository by first pulling a RepositoryFactory from its provider and then
 * handing it to AppModule.provideClientDeviceRepository. The provider is asked again on every
 * get(). Whether that yields one shared factory depends on how the provider is scoped, not on this
 * class.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClientDeviceRepositoryFactory implements Factory<ClientDeviceRepository> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ClientDeviceRepositoryFactory(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public ClientDeviceRepository get() {
    // Fails fast with a NullPointerException if the factory hands back no repository, so null is
    // never injected.
    return Preconditions.checkNotNull(
        module.provideClientDeviceRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ClientDeviceRepositoryFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ClientDeviceRepositoryFactory(module, repositoryFactoryProvider);
  }
}
