/*
 * Turns a connect request into a stream of ConnectionResult values for the vehicle named by the
 * selected virtual key. The session flag is checked first, then the selected key is loaded, its
 * device is found by BLE name, and the device's connect runs with a fresh authentication
 * controller built for that key. Params carries one timeout used both for the scan and for the
 * connection, plus the auto-reconnection choice. Each authentication state the device emits is
 * mapped to the ConnectionResult constant of the same name.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.authentication.RabbitAuthenticationController;
import com.solraria.kaas.library.internal.device.timesync.TimeSyncImpl;
import com.solraria.kaas.library.internal.synchronisation.EcuCommandSender;
import com.solraria.kaas.library.internal.synchronisation.EcuMessageSynchroniser;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Connects to the vehicle of the selected virtual key (scanning for it first if the BLE client does
 * not know it yet) and authenticates the link: time sync, ECU message sync, then the secure
 * session. Emits the outcome of each (re)connection.
 */
public class ConnectVehicle extends UseCase<ConnectionResult, ConnectVehicle.Params> {
    /**
     * Read only for the open-session flag, before any BLE work starts.
     */
    private final KaasPreferences sessionState;
    private final KaasBleClient bleClient;
    private final VirtualKeyRepository virtualKeyRepository;
    private final SelectedVirtualKeySource selectedVirtualKeySource;
    /**
     * This and the collaborators below are only handed to each authentication controller built for
     * a connection.
     */
    private final TimeSyncImpl timeSync;
    private final SecurityController securityController;
    private final EcuMessageSynchroniser ecuMessageSynchroniser;
    private final EcuCommandSender ecuCommandSender;

    public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;
        private final boolean autoReconnection;

        private Params(Builder builder) {
            this.timeout = builder.timeout;
            this.timeUnit = builder.timeUnit;
            this.autoReconnection = builder.autoReconnection;
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", timeUnit=" + timeUnit +
                    ", autoReconnection=" + autoReconnection +
                    '}';
        }

        public static final class Builder {
            /**
             * Defaults: 30 seconds and no auto-reconnection unless the builder is told otherwise.
             */
            private long timeout = 30L;
            private TimeUnit timeUnit = TimeUnit.SECONDS;
            private boolean autoReconnection;

            public Builder timeout(long timeout, TimeUnit timeUnit) {
                this.timeout = timeout;
                this.timeUnit = timeUnit;
                return this;
            }

            public Builder autoReconnection(boolean autoReconnection) {
                this.autoReconnection = autoReconnection;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }

    @Inject
    public ConnectVehicle(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState,
                          KaasBleClient bleClient, VirtualKeyRepository virtualKeyRepository,
                          SelectedVirtualKeySource selectedVirtualKeySource, TimeSyncImpl timeSync,
                          SecurityController securityController, EcuMessageSynchroniser ecuMessageSynchroniser,
                          EcuCommandSender ecuCommandSender) {
        super(executor);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.virtualKeyRepository = virtualKeyRepository;
        this.selectedVirtualKeySource = selectedVirtualKeySource;
        this.timeSync = timeSync;
        this.securityController = securityController;
        this.ecuMessageSynchroniser = ecuMessageSynchroniser;
        this.ecuCommandSender = ecuCommandSender;
    }

    @Override
    protected final Flowable<ConnectionResult> buildFlowable(Params params) {
        // A closed session fails at once with SessionClosedException, without touching the
        // selected key or the BLE client.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // The selected key's Single drives the chain, so its error or a failed scan ends the
        // stream before any connection starts; each emitted state is converted by name, so a state
        // with no ConnectionResult constant of that name fails the stream with
        // IllegalArgumentException.
        return selectedVirtualKeySource.getSelectedVirtualKey()
                .flatMapPublisher(virtualKey -> findDevice(virtualKey, params)
                        .flatMapPublisher(kaasDevice -> kaasDevice.connect(authenticationController(virtualKey),
                                params.timeout, params.timeUnit, params.autoReconnection)))
                .map(authenticationState -> ConnectionResult.valueOf(authenticationState.name()));
    }

    private Single<KaasDevice> findDevice(VirtualKeyPrivate virtualKey, Params params) {
        // A device the BLE client already knows is returned at once with no timeout; otherwise the
        // scan gets its own full timeout, failing with TimeoutException, before connect is given
        // the same timeout again.
        KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKey.getBluetoothName());
        if (kaasDevice != null) {
            return Single.just(kaasDevice);
        }
        // The device is not known yet, so scan for it first.
        return bleClient.scanKaasDevice(virtualKey.getBluetoothName())
                .timeout(params.timeout, params.timeUnit)
                .map(KaasScanResult::getKaasDevice);
    }

    /**
     * Only RABBIT and RCK_2 modules keep a clock to synchronise.
     */
    private RabbitAuthenticationController authenticationController(VirtualKeyPrivate virtualKey) {
        // Example: a RABBIT or RCK_2 key gives false so the clock is synchronised; a key of any
        // other module type gives true and time sync is skipped.
        boolean skipTimeSync = virtualKey.getSharedDeviceModuleType() != ModuleType.RABBIT
                && virtualKey.getSharedDeviceModuleType() != ModuleType.RCK_2;
        // A new controller per connect call, bound to this one key.
        return new RabbitAuthenticationController(ecuMessageSynchroniser, ecuCommandSender, timeSync,
                securityController, virtualKeyRepository, virtualKey, skipTimeSync);
    }

    @Override
    protected final String getName() {
        // Label of this use case for the base class.
        return "ConnectVehicle";
    }
}
