/*
 * Exposes AppModule's boolean flag as a Boolean binding.
 */
package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

public final class EnabledFactory implements Factory<Boolean> {
  private AppModule module;

  public EnabledFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Reads the flag straight from a given module instance without building a factory.
   */
  public static boolean proxyProvideEnabled(AppModule instance) {
    return instance.provideEnabled();
  }

  @Override
  public Boolean get() {
    // No null check is needed here, because the primitive is autoboxed and cannot be null.
    return module.provideEnabled();
  }
}
