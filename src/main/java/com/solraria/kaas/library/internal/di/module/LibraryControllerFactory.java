package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.controller.LibraryController;
import com.solraria.kaas.library.controller.LibraryControllerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Exposes the LibraryControllerImpl from stateProvider, unchanged, as LibraryController.
 */
public final class LibraryControllerFactory implements Factory<LibraryController> {
  private final AppModule module;

  private final Provider<LibraryControllerImpl> stateProvider;

  private LibraryControllerFactory(AppModule module, Provider<LibraryControllerImpl> stateProvider) {

    this.module = module;
    this.stateProvider = stateProvider;
  }

  @Override
  public LibraryController get() {
    // A null controller from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideLibraryController(stateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LibraryControllerFactory create(AppModule module, Provider<LibraryControllerImpl> stateProvider) {
    return new LibraryControllerFactory(module, stateProvider);
  }
}
