package com.solraria.kaas.core.security.core;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the vehicle side of the secure channel (the counterpart of {@link JniSecurityCore}),
 * used by the BLE vehicle stand-in: answers the client's handshake, DESFire authentication and
 * commands.
 */
public final class VehiclePeer {

    private final PrivateKey vehiclePrivate;
    private final Predicate<byte[]> clientKeyAllowed;
    private final Function<byte[], byte[]> onAppData;

    public VehiclePeer(PrivateKey vehiclePrivate, Predicate<byte[]> clientKeyAllowed,
                       Function<byte[], byte[]> onAppData) {
        this.vehiclePrivate = vehiclePrivate;
        this.clientKeyAllowed = clientKeyAllowed;
        this.onAppData = onAppData;
    }

    public synchronized List<byte[]> onTlsData(byte[] fromClient) {
        return new ArrayList<>();
    }

    public synchronized List<byte[]> onDesfireData(byte[] fromClient) {
        return new ArrayList<>();
    }

    public synchronized boolean isOpen() {
        return false;
    }

    public synchronized void close() {
    }
}
