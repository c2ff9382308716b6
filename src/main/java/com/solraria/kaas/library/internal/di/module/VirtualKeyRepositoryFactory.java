/*
 * Supplies VirtualKeyRepository by fetching a RepositoryFactory from its provider and passing it
 * to AppModule.provideVirtualKeyRepository. No instance is kept here, so each get() repeats both
 * calls.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements Factory<VirtualKeyRepository> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private VirtualKeyRepositoryFactory(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public VirtualKeyRepository get() {
    // The factory is resolved before the module method, so init has run first; a null repository
    // throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideVirtualKeyRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyRepositoryFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new VirtualKeyRepositoryFactory(module, repositoryFactoryProvider);
  }
}
