/*
 * Declares the three vehicle-data operations each module-type controller implements, all taking
 * the live BLE connection to use.
 */
package com.solraria.kaas.library.internal.vehicledata;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Reads the vehicle data of a connected vehicle, in the protocol of its module type.
 */
public interface VehicleDataController {

    /**
     * Emits the Items the vehicle reports holding.
     */
    Single<List<Item>> discoverVehicleData(KaasBleConnection connection);

    Single<SynthesisResponse> readVehicleData(KaasBleConnection connection, SynthesisRequest request);

    /**
     * Emits a response per change after subscribing to the requested items.
     */
    Flowable<SynthesisResponse> observeVehicleData(KaasBleConnection connection, SynthesisChangedRequest request);
}
