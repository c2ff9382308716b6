package com.solraria.kaas.ble;

import android.content.Context;

import backend.KaasBackend;

import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the BLE client library's entry point. There is no radio: the vehicles in range are
 * the ones the backend stand-in's virtual keys name ({@code backend.KaasBackend.vehicle}), each
 * simulated in process; a scan for any other name never finds anything.
 */
public final class KaasBleClient {
    private final Map<String, KaasDevice> devices = new ConcurrentHashMap<>();

    private KaasBleClient() {
    }

    public static KaasBleClient create(Context context) {
        return new KaasBleClient();
    }

    /** The adapter is always ready under the stand-in. */
    public Flowable<State> observeStateChanges() {
        return Flowable.just(State.READY).concatWith(Flowable.never());
    }

    /** The device found by an earlier scan, or null. */
    public KaasDevice getKaasDevice(String bluetoothName) {
        return devices.get(bluetoothName);
    }

    public Single<KaasScanResult> scanKaasDevice(String bluetoothName) {
        return Single.defer(() -> KaasBackend.vehicle(bluetoothName) == null
                ? Single.never()
                : Single.just(new KaasScanResult(devices.computeIfAbsent(bluetoothName, KaasDevice::new))));
    }

    public enum State {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }
}
