package com.solraria.kaas.library.internal.vehicledata;

import javax.inject.Inject;

/**
 * Vehicle data of a MOUSE module, read over its link's resources.
 */
public class MouseVehicleDataController extends TransferVehicleDataController {

    @Inject
    public MouseVehicleDataController() {
    }
}
