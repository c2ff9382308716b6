/*
 * Supplies SecurityFactory.Config by calling AppModule.provideSecurityConfig, which feeds
 * SecurityControllerFactory.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityConfigFactory implements Factory<SecurityFactory.Config> {
  private final AppModule module;

  private SecurityConfigFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public SecurityFactory.Config get() {
    // Every get() returns a new Config with a 5-second TLS handshake timeout, and null throws a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSecurityConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecurityConfigFactory create(AppModule module) {
    return new SecurityConfigFactory(module);
  }
}
