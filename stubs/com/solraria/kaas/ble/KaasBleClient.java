package com.solraria.kaas.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import backend.KaasBackend;

import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the BLE client library's entry point. There is no radio: the vehicles in range are
 * the ones the backend stand-in's virtual keys name ({@code backend.KaasBackend.vehicle}), each
 * simulated in process; a scan for any other name never finds anything. The Bluetooth state is the
 * host's: its adapter, followed through {@link BluetoothAdapter#ACTION_STATE_CHANGED}; while it is
 * not {@link State#READY}, scans and links fail and a link that is up goes down.
 */
public final class KaasBleClient {
    private final Map<String, KaasDevice> devices = new ConcurrentHashMap<>();
    private final Context context;

    private KaasBleClient(Context context) {
        this.context = context;
    }

    public static KaasBleClient create(Context context) {
        return new KaasBleClient(context.getApplicationContext());
    }

    /** The adapter's state now, then each change the system broadcasts. */
    public Flowable<State> observeStateChanges() {
        return Flowable.<State>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    emitter.onNext(getState());
                }
            };
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            emitter.onNext(getState());
        }, BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    private State getState() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return State.BLUETOOTH_NOT_AVAILABLE;
        }
        return adapter.isEnabled() ? State.READY : State.BLUETOOTH_NOT_ENABLED;
    }

    /** Completes while the adapter is READY, else fails with {@link BleException}. */
    Completable ready() {
        return Completable.defer(() -> {
            State state = getState();
            return state == State.READY ? Completable.complete() : Completable.error(new BleException("Bluetooth is " + state));
        });
    }

    /** The device found by an earlier scan, or null. */
    public KaasDevice getKaasDevice(String bluetoothName) {
        return devices.get(bluetoothName);
    }

    public Single<KaasScanResult> scanKaasDevice(String bluetoothName) {
        return ready().andThen(Single.defer(() -> KaasBackend.vehicle(bluetoothName) == null
                ? Single.never()
                : Single.just(new KaasScanResult(devices.computeIfAbsent(bluetoothName, name -> new KaasDevice(name, this))))));
    }

    public enum State {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }
}
