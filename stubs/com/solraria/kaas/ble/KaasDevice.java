package com.solraria.kaas.ble;

import backend.KaasBackend;
import backend.Vehicle;

import com.solraria.kaas.ble.KaasBleConnection.BleConnectionState;
import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController.AuthenticationState;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.SimulatedVehicle;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.security.core.VehiclePeer;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BLE client library's device found by a scan: its link state and the connect
 * and disconnect of the link to the simulated vehicle of that BLE name, over the client's radio.
 */
public final class KaasDevice {
    private final String bluetoothName;
    private final KaasBleClient client;
    private final SimulatedVehicle vehicle;
    private final AuthService authService = new AuthService();
    private final RabbitBleConnection connection;
    private final BehaviorProcessor<BleConnectionState> states = BehaviorProcessor.createDefault(BleConnectionState.DISCONNECTED);
    private AuthenticationController controller;
    private Disposable radioOff;
    private volatile boolean disconnectRequested;

    KaasDevice(String bluetoothName, KaasBleClient client) {
        this.bluetoothName = bluetoothName;
        this.client = client;
        this.vehicle = SimulatedVehicle.forName(bluetoothName);
        this.connection = new RabbitBleConnection(new TransferService(vehicle, this), authService);
    }

    public BleConnectionState getConnectionState() {
        return states.getValue();
    }

    /** Later changes of the link state (not the current one). */
    public Flowable<BleConnectionState> observeConnectionStateChanges() {
        return states.skip(1);
    }

    public KaasBleConnection getKaasBleConnection() {
        return connection;
    }

    /**
     * Links up within the timeout (else {@link BleException}), calls
     * {@link AuthenticationController#authenticate} and emits its result (a failing authentication,
     * by error or by result, drops the link for good). The stream ends when the link goes down; with
     * autoReconnect a link lost without {@link #disconnect()} is made again and authenticated again.
     */
    public Flowable<AuthenticationState> connect(AuthenticationController controller, long timeout, TimeUnit unit,
                                                 boolean autoReconnect) {
        Flowable<AuthenticationState> session = link(controller, timeout, unit)
                .flatMap(controller::authenticate)
                .doOnError(e -> unlink())
                .doOnSuccess(state -> {
                    if (!state.isSuccessful()) {
                        disconnect();
                    }
                })
                .toFlowable()
                .concatWith(linkDown());
        return Flowable.defer(() -> {
            disconnectRequested = false;
            return autoReconnect ? session.repeatUntil(() -> disconnectRequested) : session;
        });
    }

    public void disconnect() {
        disconnectRequested = true;
        unlink();
    }

    private Single<KaasBleConnection> link(AuthenticationController controller, long timeout, TimeUnit unit) {
        return client.ready().andThen(Single.defer(() -> {
            Vehicle known = KaasBackend.vehicle(bluetoothName);
            setState(BleConnectionState.CONNECTING);
            return (known != null ? Single.just(known) : Single.<Vehicle>never())
                    .timeout(timeout, unit, Single.error(new BleException("Vehicle " + bluetoothName + " is out of range")))
                    .doOnError(e -> setState(BleConnectionState.DISCONNECTED))
                    .map(found -> linkUp(found, controller));
        }));
    }

    private synchronized KaasBleConnection linkUp(Vehicle found, AuthenticationController controller) {
        this.controller = controller;
        authService.open(new VehiclePeer(found.keyPair.getPrivate(), found::allows, vehicle::command));
        setState(BleConnectionState.CONNECTED);
        if (radioOff == null) {
            // the radio going off takes the link with it
            radioOff = client.observeStateChanges().filter(state -> state != KaasBleClient.State.READY)
                    .firstElement().subscribe(state -> unlink());
        }
        return connection;
    }

    private synchronized void unlink() {
        if (getConnectionState() == BleConnectionState.DISCONNECTED) {
            return;
        }
        setState(BleConnectionState.DISCONNECTING);
        if (controller != null) {
            controller.revoke();
            controller = null;
        }
        authService.close();
        if (radioOff != null) {
            radioOff.dispose();
            radioOff = null;
        }
        setState(BleConnectionState.DISCONNECTED);
    }

    private Completable linkDown() {
        return states.filter(state -> state == BleConnectionState.DISCONNECTED).firstElement().ignoreElement();
    }

    private synchronized void setState(BleConnectionState state) {
        if (states.getValue() != state) {
            states.onNext(state);
        }
    }
}
