package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.exception.BleException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Stand-in for the BLE client library's secure-channel service of a vehicle link: data written
 * goes to the vehicle's secure channel, and what the vehicle sends back comes out of {@link #observe()}.
 */
public final class AuthService {
    private final FlowableProcessor<byte[]> fromVehicle = PublishProcessor.<byte[]>create().toSerialized();

    public Single<Boolean> write(byte[] data) {
        return Single.error(new BleException("Secure channel not open"));
    }

    public Flowable<byte[]> observe() {
        return fromVehicle;
    }
}
