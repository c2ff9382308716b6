package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Transport of the TLS records to and from the vehicle (the BLE secure channel in the library).
 */
public interface TlsCommunication {

    Flowable<CipheredDataContainer> dataReceived();

    Single<TlsWriteDataResponse> writeData(byte[] data);
}
