/*
 * Disconnects the selected vehicle over BLE. After the open-session check, the selected virtual
 * key passes through BleConnectionCheck.requireConnected, which fails with
 * KaaSBleNotConnectedException unless its device is known and connected. Only then is the device
 * told to disconnect.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.ble.BleConnectionCheck;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Disconnects the vehicle's BLE device; fails if it is not connected.
 */
public class DisconnectVehicle extends UseCase<Boolean, Object>{
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeySource virtualKeySource;

    private final KaasPreferences sessionState;

    @Override
    protected final String getName() {
        return "DisconnectVehicle";
    }

    @Inject
    DisconnectVehicle(
            JobExecutor executor,
            KaasInstance kaasInstance,
            KaasPreferences sessionState,
            KaasBleClient bleClient,
            SelectedVirtualKeySource virtualKeySource
    ) {
        super(executor);
        this.virtualKeySource = virtualKeySource;
        this.sessionState = sessionState;
        this.bleClient = bleClient;
    }


    @Override
    public final Single<Boolean> buildSingle(Object ignored) {
        // The flag is checked when the Single is built, not when it is subscribed, so a closed
        // session fails without touching the key source or the client.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return virtualKeySource
                .getSelectedVirtualKey().flatMap(BleConnectionCheck.requireConnected(bleClient))
                .flatMap(vk -> disconnect(bleClient, vk));
    }

    /**
     * The device is looked up again by Bluetooth name, and if it is now null, nothing is
     * disconnected. Every path that returns emits true, so the value does not reflect what
     * disconnect() achieved. An exception from disconnect() fails the Single instead.
     */
    private static SingleSource<Boolean> disconnect(
            KaasBleClient bleClient,
            VirtualKeyPrivate vk) throws Exception {
        KaasDevice kaasDevice = bleClient.getKaasDevice(vk.getBluetoothName());
        if (kaasDevice != null) {
            kaasDevice.disconnect();
        }
        return Single.just(true);
    }

}
