package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Transport of the DESFire frames to and from the vehicle.
 */
public interface DesfireCommunication {

    Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request);

    Flowable<DesfireDataContainer> dataReceived();
}
