/*
 * Reports whether the selected vehicle's BLE device can be found within a caller-given time. The
 * selected virtual key is resolved and a scan for its Bluetooth name runs under a timeout. Any
 * scan result maps to VISIBLE and a timeout maps to NOT_VISIBLE, while other errors pass through.
 * doOnSubscribe and doOnSuccess share one AtomicReference holding the start time, so the scan's
 * duration is logged on success. A closed session fails at build time.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Scans for the vehicle's BLE device and reports whether it is visible.
 */
public class ScanVehicle extends UseCase<ScanResult, ScanVehicle.Params> {
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeySource virtualKeySource;
    private final KaasPreferences sessionState;

    /**
     * Holds the timeout and unit for one scan and is made only through of(). The values are not
     * checked here and go straight to Single.timeout.
     */
    public static final class Params {

        private final long timeout;
        private final TimeUnit timeUnit;

        private Params(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        public static Params of(long timeout, TimeUnit timeUnit){
            return new Params(timeout, timeUnit);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", timeUnit=" + timeUnit +
                    '}';
        }
    }

    @Inject
    ScanVehicle(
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
    public final Single<ScanResult> buildSingle(Params params) {
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // A new reference is created per buildSingle call. Subscribing the returned Single again
        // overwrites the start time, and overlapping subscriptions share this one value.
        final AtomicReference<DateTime> startTime = new AtomicReference<>();
        // doOnSubscribe sits after flatMap, so the clock starts before the virtual key is resolved
        // and the logged time includes that lookup.
        return virtualKeySource.getSelectedVirtualKey()
                .flatMap(vk -> scanVehicle(bleClient,
                        params.timeout, params.timeUnit, vk)
                ).doOnSubscribe(disposable -> markStart(startTime, disposable))
                .doOnSuccess(scanResult -> logDuration(startTime, scanResult));
    }

    private static SingleSource<ScanResult> scanVehicle(
            KaasBleClient bleClient,
            final long timeout,
            final TimeUnit timeUnit,
            final VirtualKeyPrivate virtualKey)  {
        return bleClient
                .scanKaasDevice(virtualKey.getBluetoothName())
                .timeout(timeout, timeUnit)
                .map(new Function<KaasScanResult, ScanResult>() {
                    @Override
                    public ScanResult apply(KaasScanResult ignore) throws Exception {
                        // The scan result's content is not used; any result means the device was
                        // seen.
                        return ScanResult.VISIBLE;
                    }
                })
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends ScanResult>>() {
                    @Override
                    public SingleSource<? extends ScanResult> apply(Throwable throwable) throws Exception {
                        // A scan that times out reports the vehicle as not visible.
                        if (throwable instanceof TimeoutException){
                            return Single.just(ScanResult.NOT_VISIBLE);
                        }
                        // Errors other than a timeout, such as a failing scan, still reach the
                        // subscriber.
                        return Single.error(throwable);
                    }
                });
    }

    private static void markStart(AtomicReference<DateTime> startTime, Disposable disposable) throws Exception {
        startTime.set(new DateTime());
    }

    private static void logDuration(AtomicReference<DateTime> startTime, ScanResult scanResult) throws Exception {
        // This runs only on success, which includes NOT_VISIBLE after a timeout, so an error logs
        // nothing.
        Plop.d("[SPEED] [SCAN VEHICLE] [%s]", Utils.parseToIntervalTime(startTime.get(), new DateTime()));
    }

    @Override
    protected final String getName() {
        return "ScanVehicle";
    }
}
