/*
 * Resolves the Rabbit-named VehicleDataController binding in two steps. It obtains the concrete
 * RabbitVehicleDataController, then lets AppModule return that same object as the interface type.
 * This class stores nothing beyond the module and the provider, so each get() asks the provider
 * again.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the VehicleDataController bound under the "RabbitVehicleDataController" name, taken
 * from rabbitVehicleDataControllerProvider.
 */
public final class RabbitVehicleDataControllerFactory implements Factory<VehicleDataController> {
  private final AppModule module;

  /**
   * Typed to the concrete class; the module does not wrap or alter the object, it only widens its
   * type.
   */
  private final Provider<RabbitVehicleDataController> rabbitVehicleDataControllerProvider;

  private RabbitVehicleDataControllerFactory(
      AppModule module, Provider<RabbitVehicleDataController> rabbitVehicleDataControllerProvider) {

    this.module = module;
    this.rabbitVehicleDataControllerProvider = rabbitVehicleDataControllerProvider;
  }

  @Override
  public VehicleDataController get() {
    // If the provider yields null, the module returns it unchanged and this check throws a
    // NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.provideRabbitVehicleDataController(rabbitVehicleDataControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RabbitVehicleDataControllerFactory create(
      AppModule module, Provider<RabbitVehicleDataController> rabbitVehicleDataControllerProvider) {
    return new RabbitVehicleDataControllerFactory(module, rabbitVehicleDataControllerProvider);
  }
}
