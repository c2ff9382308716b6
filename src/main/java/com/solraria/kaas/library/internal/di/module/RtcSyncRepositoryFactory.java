/*
 * Supplies RtcSyncRepository by fetching a RepositoryFactory from its provider and calling
 * AppModule.provideRtcSyncRepository, which returns the factory's repository. Each get() repeats
 * both calls.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Factory<RtcSyncRepository> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private RtcSyncRepositoryFactory(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public RtcSyncRepository get() {
    // Resolving the factory first means it has been initialised before the getter runs; null ends
    // in a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRtcSyncRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RtcSyncRepositoryFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new RtcSyncRepositoryFactory(module, repositoryFactoryProvider);
  }
}
