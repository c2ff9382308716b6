package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.dependencies.Dependencies;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for KAAS. get() builds a new instance from the providers on every call, with no
 * caching.
 */
public final class KaasFactory implements Factory<KAAS> {
  private Provider<Dependencies> dependenciesProvider;

  private Provider<KaasInstance> kaasInstanceProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<SecurityController> securityControllerProvider;

  /**
   * Builds KAAS directly from the given objects, without using the providers.
   */
  public static KAAS create(
      Dependencies dependencies,
      KaasInstance kaasInstance,
      PushController pushController,
      SecurityController securityController) {
    return new KAAS(dependencies, kaasInstance, pushController, securityController);
  }

  @Override
  public final KAAS get() {
    return new KAAS(
        dependenciesProvider.get(),
        kaasInstanceProvider.get(),
        pushControllerProvider.get(),
        securityControllerProvider.get());
  }
}
