/*
 * Emits the selected vehicle's BLE connection state as a stream. The selected virtual key is
 * resolved once, and its device is found by Bluetooth name, with a scan first when the client does
 * not already know the device. The device's current state is emitted before each later change, and
 * every BLE-layer state is converted to the public enum by name. The open-session flag is checked
 * when the Flowable is built, so a closed session gives an error stream with no lookup or scan.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Flowable;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * Observes the BLE connection state of the vehicle, starting with the current state.
 */
public class ConnectionStateChanged extends UseCase<BleConnectionState, Object>{

    private final KaasBleClient bleClient;
    private final SelectedVirtualKeySource virtualKeySource;
    private final KaasPreferences sessionState;

    @Inject
    public ConnectionStateChanged(
            JobExecutor executor,
            KaasInstance kaasInstance,
            KaasPreferences sessionState,
            SelectedVirtualKeySource virtualKeySource,
            KaasBleClient bleClient
    ) {
        super(executor);
        this.sessionState = sessionState;
        this.virtualKeySource = virtualKeySource;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<BleConnectionState> buildFlowable(Object ignored) {
        // The flag is read once per build, so opening the session afterwards does not change a
        // Flowable that was already built.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return virtualKeySource
                .getSelectedVirtualKey()
                .toFlowable()
                .flatMap(vk -> publisherFor(vk))
                .map(ConnectionStateChanged::toBleConnectionState);
    }

    /**
     * A null device means the client does not know it yet. The scan branch only starts emitting
     * states once the scan yields a device, and a scan error ends the whole stream.
     */
    private Publisher<KaasBleConnection.BleConnectionState> publisherFor(VirtualKeyPrivate vk) throws Exception {
        KaasDevice kaasDevice = bleClient.getKaasDevice(vk.getBluetoothName());
        if (kaasDevice != null) {
            return devicePublisher(kaasDevice);
        }
        else {
            // The device is not known yet, so scan for it first.
            return bleClient
                    .scanKaasDevice(vk.getBluetoothName())
                    .toFlowable()
                    .map(KaasScanResult::getKaasDevice)
                    .flatMap(ConnectionStateChanged::devicePublisher);
        }
    }

    private static Publisher<KaasBleConnection.BleConnectionState> devicePublisher(KaasDevice kaasDevice) throws Exception {
        // startWith puts the current state first, so a subscriber learns the state without waiting
        // for a change.
        return kaasDevice
                .observeConnectionStateChanges()
                .startWith(kaasDevice.getConnectionState());
    }

    private static BleConnectionState toBleConnectionState(KaasBleConnection.BleConnectionState it) throws Exception {
        // Constants are matched by name, so a state named X maps to the public X. A name missing
        // from the public enum makes valueOf throw IllegalArgumentException, which ends the stream
        // with an error.
        return BleConnectionState.valueOf(it.name());
    }

    @Override
    protected final String getName() {
        return "ConnectionStateChanged";
    }
}
