/*
 * Builds the RepositoryFactory.Config binding. It takes the CertificatePinner from pinnerProvider
 * and passes it to AppModule.provideRepositoryConfig, which attaches it alongside the timeout and
 * logging settings.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryConfigFactory implements Factory<RepositoryFactory.Config> {
  private final AppModule module;

  private final Provider<CertificatePinner> pinnerProvider;

  private RepositoryConfigFactory(AppModule module, Provider<CertificatePinner> pinnerProvider) {

    this.module = module;
    this.pinnerProvider = pinnerProvider;
  }

  @Override
  public RepositoryFactory.Config get() {
    // The pinner provider is queried, and a new Config is built, on every call; a null config
    // throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRepositoryConfig(pinnerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryConfigFactory create(AppModule module, Provider<CertificatePinner> pinnerProvider) {
    return new RepositoryConfigFactory(module, pinnerProvider);
  }
}
