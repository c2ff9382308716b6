/*
 * Resolves the Mouse-named VehicleDataController binding in two steps. It first obtains the
 * concrete MouseVehicleDataController from its provider. It then passes that object through
 * AppModule, which returns it unchanged as the interface type, so the named binding and the
 * concrete one refer to the same object.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the VehicleDataController bound under the "MouseVehicleDataController" name. It wraps
 * the concrete controller from mouseVehicleDataControllerProvider.
 */
public final class MouseVehicleDataControllerFactory implements Factory<VehicleDataController> {
  private final AppModule module;

  /**
   * Typed to the concrete class, while the module method only widens the object it gets to
   * VehicleDataController.
   */
  private final Provider<MouseVehicleDataController> mouseVehicleDataControllerProvider;

  private MouseVehicleDataControllerFactory(
      AppModule module, Provider<MouseVehicleDataController> mouseVehicleDataControllerProvider) {

    this.module = module;
    this.mouseVehicleDataControllerProvider = mouseVehicleDataControllerProvider;
  }

  @Override
  public VehicleDataController get() {
    // The concrete controller is requested on every get(); a null from the provider passes
    // straight through the module and ends in a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideMouseVehicleDataController(mouseVehicleDataControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MouseVehicleDataControllerFactory create(
      AppModule module, Provider<MouseVehicleDataController> mouseVehicleDataControllerProvider) {
    return new MouseVehicleDataControllerFactory(module, mouseVehicleDataControllerProvider);
  }
}
