/*
 * Authenticates a connected Rabbit BLE device as one reactive chain. The chain runs an optional
 * time synchronisation, then pushes pending ECU messages, then opens a secure session for the
 * virtual key, and logs how long each stage took. authenticate also starts forwarding ECU commands
 * the device announces. Once a successful state arrives, it keeps a subscription that resends ECU
 * messages whenever the repository reports new ones. Both the command observation and that
 * subscription live in instance state, so revoke must be called to close the session and stop
 * them. A time sync that reports missing or bad internet aborts with KaaSBleTimeSyncException
 * before any message is sent.
 */
package com.solraria.kaas.library.internal.authentication;

import com.common.core.model.sync.SyncResult;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.synchronisation.EcuCommandSender;
import com.solraria.kaas.library.internal.synchronisation.EcuMessageSynchroniser;
import com.solraria.kaas.library.internal.device.timesync.TimeSync;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

/**
 * Holds one virtual key, its skip flag and at most one live message-forwarding subscription, so
 * repeated authenticate calls on the same instance share that state.
 */
public final class RabbitAuthenticationController implements AuthenticationController {
    private final SecurityController securityController;
    private final UserAuthenticationController userAuthenticationController;
    private final EcuMessageSynchroniser ecuMessageSynchroniser;
    private final EcuCommandSender ecuCommandSender;
    private final TimeSync timeSyncController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyPrivate virtualKey;
    /**
     * When true, the time sync step is replaced by an immediate SKIPPED result and a zero-duration
     * log line.
     */
    private boolean skipTimeSync;
    /**
     * Null until the first successful authentication; it is replaced on each later success and
     * disposed by revoke.
     */
    private Disposable ecuMessageSubscription;

    public RabbitAuthenticationController(EcuMessageSynchroniser ecuMessageSynchroniser,
                                          EcuCommandSender ecuCommandSender,
                                          @Named("RabbitTimeSynchronisationController") TimeSync timeSyncController,
                                          SecurityController securityController,
                                          VirtualKeyRepository virtualKeyRepository,
                                          VirtualKeyPrivate virtualKey,
                                          boolean skipTimeSync) {
        this.ecuMessageSynchroniser = ecuMessageSynchroniser;
        this.ecuCommandSender = ecuCommandSender;
        this.timeSyncController = timeSyncController;
        this.securityController = securityController;
        // Taken from the shared KAAS instance rather than injected; it may be null, and
        // SessionRetryHandler then fails instead of prompting the user.
        this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKey = virtualKey;
        this.skipTimeSync = skipTimeSync;
    }

    @Override
    public final Single<AuthenticationState> authenticate(KaasBleConnection connection) {
        // Written in a subscribe callback and read in a success callback that may run on another
        // thread, hence the AtomicReference rather than a plain local.
        final AtomicReference<DateTime> sessionStart = new AtomicReference<>();

        // Assumes a RabbitBleConnection; any other implementation throws ClassCastException here,
        // synchronously, before a Single is returned.
        RabbitBleConnection bleConnection = (RabbitBleConnection)connection;
        TransferService transferService = bleConnection.getTransferService();
        AuthService authService = bleConnection.getAuthService();
        // Command observation begins now, not when the returned Single is subscribed, so it runs
        // even if the caller never subscribes; only revoke stops it.
        ecuCommandSender.observeEcuCommands(transferService, virtualKey);

        AtomicReference<DateTime> timeSyncStart = new AtomicReference<>();
        Single<com.solraria.kaas.library.internal.device.timesync.SyncResult> timeSyncSingle;
        if (skipTimeSync) {
            Plop.d("[SPEED] [TIME SYNC] [00:00.000]");
            // SKIPPED falls through the switch in synchroniseAndAuthenticate, so ECU message sync
            // and the session still run.
            timeSyncSingle = Single.just(com.solraria.kaas.library.internal.device.timesync.SyncResult.SKIPPED);
        } else {
            // The timer is set on subscribe, so the logged interval covers only the sync itself
            // and not the time before subscription.
            timeSyncSingle = timeSyncController.synchronise(transferService, virtualKey)
                    .doOnSubscribe(disposable -> startTimeSyncTimer(timeSyncStart, disposable))
                    .doOnSuccess(syncStatus -> logTimeSyncDuration(timeSyncStart, syncStatus));
        }

        // Order is time sync, then ECU message sync, then TLS session; forwarding of later ECU
        // messages starts only after a state has been emitted.
        return timeSyncSingle.<AuthenticationState>flatMap(syncStatus -> synchroniseAndAuthenticate(transferService, authService,
                                                                               sessionStart, syncStatus))
                             .doOnSuccess(state -> forwardEcuMessages(transferService, state));
    }
    
    private SingleSource<? extends AuthenticationState> synchroniseAndAuthenticate(TransferService transferService,
                                                                                   AuthService authService,
                                                                                   AtomicReference<DateTime> sessionStart,
                                                                                   com.solraria.kaas.library.internal.device.timesync.SyncResult timeSyncStatus) throws Exception {
        // Only the two internet-failure outcomes stop the chain; every other status continues to
        // message synchronisation.
        switch (timeSyncStatus) {
            case NEEDED_BUT_BAD_INTERNET_CONNECTION:
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
                return Single.error(KaaSBleTimeSyncException::new);
        }

        AtomicReference<DateTime> ecuSyncStart = new AtomicReference<>();
        // A partly failed message sync does not fail the chain; its result is passed on and only
        // logged as a warning in authenticateSession.
        return ecuMessageSynchroniser.synchronise(transferService, virtualKey)
                                     .doOnSubscribe(disposable -> startEcuSyncTimer(ecuSyncStart, disposable))
                                     .doOnSuccess(syncResult -> logEcuSyncDuration(ecuSyncStart, syncResult))
                                     .flatMap(syncResult -> authenticateSession(authService, sessionStart, syncResult));
    }

    private SingleSource<? extends AuthenticationState> authenticateSession(AuthService authService,
                                                                            AtomicReference<DateTime> sessionStart,
                                                                            SyncResult syncResult) throws Exception {
        if (!syncResult.isAllSynced()) {
            Plop.w("Impossible to synchronize some ecu messages");
        }

        // Reloads the key from the repository by id, passing the in-memory key's online public-key
        // flag. The lambda parameter shadows the field, so openSession receives the reloaded key.
        // The TLS timer is set on this outer subscribe, so the logged duration includes the key
        // lookup and any wait for the user during retries.
        return virtualKeyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline())
                                   .flatMap(virtualKey -> openSession(authService, securityController,
                                                                      userAuthenticationController, virtualKey))
                                   .doOnSubscribe(disposable -> startTlsTimer(sessionStart, disposable))
                                   .doOnSuccess(state -> logTlsDuration(sessionStart, state));
    }

    private static SingleSource<AuthenticationState> openSession(final AuthService authService,
                                                                 SecurityController securityController,
                                                                 UserAuthenticationController userAuthenticationController,
                                                                 VirtualKeyPrivate vk) throws Exception {
        // retryWhen lets SessionRetryHandler resubscribe openSession after the user authenticates;
        // only openSession is retried, not the key lookup.
        return securityController.openSession(new AuthServiceTransport(authService), vk, true)
                                 .retryWhen(new SessionRetryHandler(userAuthenticationController))
                                 .map(RabbitAuthenticationController::toAuthenticationState);
    }

    private static void startTlsTimer(AtomicReference<DateTime> sessionStart, Disposable disposable) throws Exception {
        sessionStart.set(new DateTime());
    }

    private static void logTlsDuration(AtomicReference<DateTime> sessionStart, AuthenticationState state) throws Exception {
        Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(sessionStart.get(), new DateTime()));
    }

    /**
     * Disposing the old forwarder first keeps at most one per controller when authenticate
     * succeeds again; a failed state leaves any existing forwarder running.
     */
    private void forwardEcuMessages(TransferService transferService, AuthenticationState authenticationState) throws Exception {
        if (authenticationState.isSuccessful()) {
            if (ecuMessageSubscription != null) {
                ecuMessageSubscription.dispose();
            }
            // Each repository emission triggers a full synchronise, which sends only messages
            // above the device's last id. An error ends this subscription after logging, and it is
            // not restarted.
            ecuMessageSubscription = ecuMessageSynchroniser.observeEcuMessages(virtualKey)
                    .flatMap(newEcuMessages -> sendEcuMessages(transferService, newEcuMessages))
                    .subscribe(RabbitAuthenticationController::logEcuMessageResult,
                            RabbitAuthenticationController::logEcuMessageError);
        }
    }

    private Publisher<SyncResult> sendEcuMessages(TransferService transferService,
                                                   List<EcuMessagePrivate> newEcuMessages) throws Exception {
        // An empty emission sends nothing and is reported as a fully synced result.
        if (!newEcuMessages.isEmpty()) {
            Plop.d("New Ecu messages received");
            return ecuMessageSynchroniser.synchronise(transferService, virtualKey).toFlowable();
        }

        return Flowable.just(new SyncResult(true));
    }

    private static void logEcuMessageResult(SyncResult syncResult) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to ACCM/ACCM+", syncResult.isAllSynced());
    }

    private static void logEcuMessageError(Throwable throwable) throws Exception {
        Plop.e(throwable, "An unexpected error occurred while ecu messages were retrieved");
    }

    private static void startTimeSyncTimer(AtomicReference<DateTime> timeSyncStart, Disposable disposable) throws Exception {
        timeSyncStart.set(new DateTime());
    }
    
    private static void logTimeSyncDuration(AtomicReference<DateTime> timeSyncStart, com.solraria.kaas.library.internal.device.timesync.SyncResult status) throws Exception {
        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(timeSyncStart.get(), new DateTime()));
    }
    
    private static void startEcuSyncTimer(AtomicReference<DateTime> ecuSyncStart, Disposable d) throws Exception {
        ecuSyncStart.set(new DateTime());
    }

    private static void logEcuSyncDuration(AtomicReference<DateTime> ecuSyncStart, SyncResult state) {
        Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(ecuSyncStart.get(), new DateTime()));
    }

    /**
     * SUCCESSFUL maps to SUCCESSFUL, INVALID_KEY and TLS_ALERT map to AUTHENTICATION_FAILED, and
     * any other value falls out of the switch to ERROR_UNKNOWN.
     */
    private static AuthenticationState toAuthenticationState(SecurityController.SessionResult sessionResult) throws Exception {
        switch (sessionResult) {
            case SUCCESSFUL:
                return AuthenticationState.SUCCESSFUL;
            case INVALID_KEY:
            case TLS_ALERT:
                return AuthenticationState.AUTHENTICATION_FAILED;
        }

        return AuthenticationState.ERROR_UNKNOWN;
    }

    @Override
    public final void revoke() {
        securityController.closeSession();
        ecuCommandSender.stopObserving();

        if (ecuMessageSubscription != null) {
            ecuMessageSubscription.dispose();
        }
    }
}
