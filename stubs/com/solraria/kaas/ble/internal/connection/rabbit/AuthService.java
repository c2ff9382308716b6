package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.core.security.core.VehiclePeer;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BLE client library's secure-channel service of a vehicle link: data written
 * goes to the vehicle's side of the secure channel (the security-core stand-in's
 * {@link VehiclePeer}), and what the vehicle sends back comes out of {@link #observe()}, in order
 * and a few milliseconds after the write returns, as over a radio link.
 */
public final class AuthService {
    private static final Scheduler LINK = Schedulers.from(Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ble-link");
        thread.setDaemon(true);
        return thread;
    }));

    private final FlowableProcessor<byte[]> fromVehicle = PublishProcessor.<byte[]>create().toSerialized();
    private VehiclePeer peer;

    /** The link is up: the vehicle's side of a fresh secure channel. */
    public synchronized void open(VehiclePeer peer) {
        close();
        this.peer = peer;
    }

    /** The link is down: the channel is gone. */
    public synchronized void close() {
        if (peer != null) {
            peer.close();
            peer = null;
        }
    }

    public Single<Boolean> write(byte[] data) {
        return Single.fromCallable(() -> {
            List<byte[]> replies;
            synchronized (this) {
                if (peer == null) {
                    throw new BleException("Not connected");
                }
                replies = peer.onTlsData(data);
            }
            LINK.scheduleDirect(() -> replies.forEach(fromVehicle::onNext), 5, TimeUnit.MILLISECONDS);
            return true;
        });
    }

    public Flowable<byte[]> observe() {
        return fromVehicle;
    }
}
