package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the VehicleDataController bound under the "MouseVehicleDataController" name. It wraps
 * the concrete controller from callableProvider.
 */
public final class MouseVehicleDataControllerFactory implements Factory<VehicleDataController> {
  private final AppModule module;

  private final Provider<MouseVehicleDataController> callableProvider;

  private MouseVehicleDataControllerFactory(
      AppModule module, Provider<MouseVehicleDataController> callableProvider) {

    this.module = module;
    this.callableProvider = callableProvider;
  }

  @Override
  public VehicleDataController get() {
    // The concrete controller is fetched on every get(), and a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMouseVehicleDataController(callableProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MouseVehicleDataControllerFactory create(
      AppModule module, Provider<MouseVehicleDataController> callableProvider) {
    return new MouseVehicleDataControllerFactory(module, callableProvider);
  }
}
