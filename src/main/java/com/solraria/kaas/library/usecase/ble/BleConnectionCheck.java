/*
 * Gates BLE commands on a live connection. requireConnected wraps checkConnected as a Function for
 * flatMap chains, passing the virtual key through unchanged or failing. As a CommandExecutor,
 * execute returns SUCCESSFUL whatever timeout and payload it is given.
 */
package com.solraria.kaas.library.usecase.ble;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.ble.KaaSBleNotConnectedException;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.internal.command.CommandExecutor;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class BleConnectionCheck implements CommandExecutor{

    /**
     * Passes the virtual key on only if its vehicle is connected over BLE.
     */
    public static Function<VirtualKeyPrivate, Single<VirtualKeyPrivate>> requireConnected(
            final KaasBleClient bleClient) {
        return new Function<VirtualKeyPrivate, Single<VirtualKeyPrivate>>() {
            @Override
            public Single<VirtualKeyPrivate> apply(VirtualKeyPrivate vk) throws Exception {
                return checkConnected(bleClient, vk);
            }
        };
    }

    private static Single checkConnected(KaasBleClient bleClient, VirtualKeyPrivate vk) throws Exception {
        // A device the client does not know (null) and a known but disconnected one fail the same
        // way. KaaSBleNotConnectedException is delivered as an error Single rather than thrown.
        KaasDevice kaasDevice = bleClient.getKaasDevice(vk.getBluetoothName());
        if (kaasDevice != null && kaasDevice.getConnectionState().isConnected()) {
            return Single.just(vk);
        }
        return Single.error(new KaaSBleNotConnectedException());
    }

    @Override
    public final Single<CommandResult> execute(int timeoutInSeconds, byte[] payload) {
        return Single.just(CommandResult.SUCCESSFUL);
    }
}
