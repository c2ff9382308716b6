/*
 * Supplies the PushController binding, which is the reference AppModule was constructed with.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PushControllerFactory implements Factory<PushController> {
  private final AppModule module;

  private PushControllerFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public PushController get() {
    // A module built with a null PushController fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.providePushController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PushControllerFactory create(AppModule module) {
    return new PushControllerFactory(module);
  }
}
