package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BLE client library's resource service of a vehicle link: requests on the
 * vehicle's resources and the notifications it pushes, served by the {@link SimulatedVehicle}.
 */
public final class TransferService {
    private final SimulatedVehicle vehicle;
    private final KaasDevice device;

    public TransferService(SimulatedVehicle vehicle, KaasDevice device) {
        this.vehicle = vehicle;
        this.device = device;
    }

    public Single<Response> send(Request request) {
        return Single.fromCallable(() -> {
            if (!device.getConnectionState().isConnected()) {
                throw new BleException("Not connected");
            }
            return vehicle.handle(request);
        }).subscribeOn(Schedulers.io()).timeout(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    public Flowable<Response> observeResource(Notification notification) {
        return vehicle.notifications().filter(response -> notification.matches(response.getResource()));
    }
}
