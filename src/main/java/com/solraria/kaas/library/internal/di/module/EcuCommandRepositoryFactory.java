/*
 * Supplies EcuCommandRepository in two steps: it fetches a RepositoryFactory from the provider,
 * then calls AppModule.provideEcuCommandRepository with it. No instance is kept here, so each
 * get() repeats both steps.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements Factory<EcuCommandRepository> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private EcuCommandRepositoryFactory(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public EcuCommandRepository get() {
    // The RepositoryFactory is fetched before the module method runs, so that provider's own work,
    // including the init call in provideRepositoryFactory, happens first.
    return Preconditions.checkNotNull(
        module.provideEcuCommandRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuCommandRepositoryFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new EcuCommandRepositoryFactory(module, repositoryFactoryProvider);
  }
}
