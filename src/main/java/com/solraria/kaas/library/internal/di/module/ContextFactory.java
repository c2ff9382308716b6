/*
 * Hands out the Context binding, which is the Application held by AppModule.
 */
package com.solraria.kaas.library.internal.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  private ContextFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public Context get() {
    // An AppModule built with a null Application fails here with a NullPointerException rather
    // than later, where the context is used.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }
}
