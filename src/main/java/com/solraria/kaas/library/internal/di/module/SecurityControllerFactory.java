/*
 * Supplies SecurityController by fetching a SecurityFactory.Config from configProvider and passing
 * it to AppModule.provideSecurityController, which takes the controller from
 * SecurityFactory.INSTANCE.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityControllerFactory implements Factory<SecurityController> {
  private final AppModule module;

  private final Provider<SecurityFactory.Config> configProvider;

  private SecurityControllerFactory(
      AppModule module, Provider<SecurityFactory.Config> configProvider) {

    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public SecurityController get() {
    // The config is requested anew on each get(); a null controller is rejected with a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSecurityController(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecurityControllerFactory create(
      AppModule module, Provider<SecurityFactory.Config> configProvider) {
    return new SecurityControllerFactory(module, configProvider);
  }
}
