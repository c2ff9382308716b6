package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.internal.VirtualKeySource;
import com.solraria.kaas.library.storage.SessionStore;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Reports whether the BLE device for the current virtual key is connected. Params are ignored, so
 * null is accepted.
 */
public class ConnectionState extends UseCase<Boolean, Object> {
    private final SessionStore sessionState;
    private final VirtualKeySource virtualKeySource;
    private final KaasBleClient bleClient;

    @Inject
    public ConnectionState(JobExecutor executor, KaasInstance kaasInstance, SessionStore sessionState,
                    VirtualKeySource virtualKeySource, KaasBleClient bleClient) {
        super(executor);
        this.sessionState = sessionState;
        this.virtualKeySource = virtualKeySource;
        this.bleClient = bleClient;
    }

    @Override
    protected String getTag() {
        return "ConnectionState";
    }
    @Override
    protected final Single<Boolean> executeSingle(Object params) {
        // A closed session fails with SessionClosedException before the virtual key is read.
        if (!sessionState.isEnabled(SessionStore.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return virtualKeySource.getVirtualKey()
                .map((vkp) -> {
                    KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
                    // A device the BLE client does not know counts as not connected, not as an
                    // error.
                    if (kaasDevice != null) {
                        return kaasDevice.getConnectionState().isConnected();
                    } else {
                        return false;
                    }
                });
    }

}
