/*
 * Lets the graph obtain KaasInstance through a Factory by delegating to
 * AppModule.provideKaasInstance.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.KaasInstance;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Takes the KaasInstance the module builds.
 */
public final class KaasInstanceFactory implements Factory<KaasInstance> {
  private final AppModule module;

  private KaasInstanceFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public KaasInstance get() {
    // The module uses new, so each get() on this class returns a fresh KaasInstance; this class
    // keeps no instance itself.
    return Preconditions.checkNotNull(
        module.provideKaasInstance(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KaasInstanceFactory create(AppModule module) {
    return new KaasInstanceFactory(module);
  }
}
