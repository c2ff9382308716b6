/*
 * Supplies RestApi by fetching a RepositoryFactory from its provider and calling
 * AppModule.provideRestApi, which reads the API from that factory.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestApiFactory implements Factory<RestApi> {
  private final AppModule module;

  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private RestApiFactory(AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {

    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public RestApi get() {
    // The factory is obtained first, so it is initialised before getRestApi runs; a null API
    // throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRestApi(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestApiFactory create(
      AppModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new RestApiFactory(module, repositoryFactoryProvider);
  }
}
