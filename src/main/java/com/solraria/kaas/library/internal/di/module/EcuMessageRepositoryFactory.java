/*
 * Supplies EcuMessageRepository by asking the provider for a RepositoryFactory and passing it to
 * AppModule.provideEcuMessageRepository. Nothing is cached in this class, so each get() repeats
 * both calls.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements Factory<EcuMessageRepository> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private EcuMessageRepositoryFactory(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public EcuMessageRepository get() {
    // The factory is resolved before the getter runs, so init has already happened; a null
    // repository ends in a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideEcuMessageRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageRepositoryFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new EcuMessageRepositoryFactory(module, repositoryFactoryProvider);
  }
}
