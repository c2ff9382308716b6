package com.solraria.kaas.library.internal.device.timesync;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

/**
 * Provides the synchronization mechanism with the remote servers.
 */
public interface TimeSync {
    /**
     * Relative resource paths on the virtual key link: the status query and notification, the seed
     * request, and the post of the backend message.
     */
    URI STATUS_URI = URI.create("time/st");
    URI SEED_URI = URI.create("time/seed");
    URI SET_URI = URI.create("se/set");

    /**
     * Synchronize the virtual key time with the remote servers.
     * <p>
     * Do not perform synchronization if the application does not have access to the internet connection.
     *
     * @param service   responsible for communicating with the virtual key
     * @param virtualKey to synchronize
     * @return the single task for this asynchronous operation.
     */
    Single<SyncResult> synchronise(TransferService service, VirtualKeyPrivate virtualKey);

    /**
     * Start time synchronization for the virtual key.
     * <p>
     * Any running synchronization is stopped first. The time status notifications of the virtual key
     * are observed and the synchronization is performed once a status notification arrives.
     *
     * @param service   responsible for communicating with the virtual key
     * @param virtualKey to synchronize
     */
    void startSync(TransferService service, VirtualKeyPrivate virtualKey);

    /**
     * Stops the time synchronization for virtual key.
     * <p>
     * If the synchronization is not running, then there is no effect for this method, otherwise
     * the synchronization is stopped.
     */
    void stop();
}
