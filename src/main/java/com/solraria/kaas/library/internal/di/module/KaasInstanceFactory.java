package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.KaasInstance;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Passes the KaasInstance from instanceProvider through the module unchanged.
 */
public final class KaasInstanceFactory implements Factory<KaasInstance> {
  private final AppModule module;

  private final Provider<KaasInstance> instanceProvider;

  private KaasInstanceFactory(AppModule module, Provider<KaasInstance> instanceProvider) {

    this.module = module;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public KaasInstance get() {
    // If the module yields null, this throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideKaasInstance(instanceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KaasInstanceFactory create(AppModule module, Provider<KaasInstance> instanceProvider) {
    return new KaasInstanceFactory(module, instanceProvider);
  }
}
