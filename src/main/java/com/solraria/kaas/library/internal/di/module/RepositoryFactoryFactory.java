/*
 * Supplies the RepositoryFactory binding. get() fetches a Config from configProvider and calls
 * AppModule.provideRepositoryFactory, which initialises the shared factory with it and then
 * returns it.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactoryFactory implements Factory<RepositoryFactory> {
  private final AppModule module;

  private final Provider<RepositoryFactory.Config> configProvider;

  private RepositoryFactoryFactory(
      AppModule module, Provider<RepositoryFactory.Config> configProvider) {

    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public RepositoryFactory get() {
    // The module calls init on the shared instance each time it runs, and this class does not
    // cache, so each get() repeats init.
    return Preconditions.checkNotNull(
        module.provideRepositoryFactory(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryFactoryFactory create(
      AppModule module, Provider<RepositoryFactory.Config> configProvider) {
    return new RepositoryFactoryFactory(module, configProvider);
  }
}
