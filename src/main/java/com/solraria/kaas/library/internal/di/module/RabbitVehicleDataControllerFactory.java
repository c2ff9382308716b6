package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the VehicleDataController bound under the "RabbitVehicleDataController" name, taken
 * from stateProvider.
 */
public final class RabbitVehicleDataControllerFactory implements Factory<VehicleDataController> {
  private final AppModule module;

  private final Provider<RabbitVehicleDataController> stateProvider;

  private RabbitVehicleDataControllerFactory(
      AppModule module, Provider<RabbitVehicleDataController> stateProvider) {

    this.module = module;
    this.stateProvider = stateProvider;
  }

  @Override
  public VehicleDataController get() {
    // The concrete controller is fetched on every get(), and a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRabbitVehicleDataController(stateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RabbitVehicleDataControllerFactory create(
      AppModule module, Provider<RabbitVehicleDataController> stateProvider) {
    return new RabbitVehicleDataControllerFactory(module, stateProvider);
  }
}
