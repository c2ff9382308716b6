package com.solraria.kaas.library.internal.vehicledata;

import javax.inject.Inject;

/**
 * Vehicle data of a RABBIT module, read over its link's resources.
 */
public class RabbitVehicleDataController extends TransferVehicleDataController {

    @Inject
    public RabbitVehicleDataController() {
    }
}
