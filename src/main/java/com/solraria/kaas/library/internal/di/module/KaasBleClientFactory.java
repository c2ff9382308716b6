/*
 * Supplies the KaasBleClient that AppModule creates from the Application, and each get() calls the
 * module again.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KaasBleClientFactory implements Factory<KaasBleClient> {
  private final AppModule module;

  private KaasBleClientFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public KaasBleClient get() {
    // A null client is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideKaasBleClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KaasBleClientFactory create(AppModule module) {
    return new KaasBleClientFactory(module);
  }
}
