/*
 * Reports whether the device behind the selected virtual key has a live BLE connection.
 * buildSingle first refuses with SessionClosedException when the stored session-open flag is
 * false. Otherwise it takes the selected virtual key, looks up its Bluetooth name in the BLE
 * client and maps that device's connection state to a boolean.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class ConnectionState extends UseCase<Boolean, Object> {
    private final KaasPreferences sessionState;
    private final SelectedVirtualKeySource virtualKeySource;
    private final KaasBleClient bleClient;

    @Inject
    public ConnectionState(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState,
                    SelectedVirtualKeySource virtualKeySource, KaasBleClient bleClient) {
        super(executor);
        this.sessionState = sessionState;
        this.virtualKeySource = virtualKeySource;
        this.bleClient = bleClient;
    }

    @Override
    protected String getName() {
        return "ConnectionState";
    }
    @Override
    protected final Single<Boolean> buildSingle(Object params) {
        // The flag is read when the Single is built, which UseCase.execute does at once, so a
        // session opened after execute but before subscribe is still reported as closed.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return virtualKeySource.getSelectedVirtualKey()
                .map((vkp) -> {
                    KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
                    // A name the BLE client has no device for gives false, not an error, so
                    // callers cannot tell an unknown device from a disconnected one.
                    if (kaasDevice != null) {
                        return kaasDevice.getConnectionState().isConnected();
                    } else {
                        return false;
                    }
                });
    }

}
