package com.solraria.kaas.library.internal.device.timesync;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionState;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

/**
 * Default implementation of the time synchronisation interface.
 */
public final class TimeSyncImpl implements TimeSync {

    /**
     * Repository providing the RTC synchronization data.
     */
    private final RtcSyncRepository rtcSyncRepository;

    /**
     * Subscription of the automatic synchronization.
     */
    private Disposable syncDisposable;

    /**
     * Application context.
     */
    private final Context context;


    /**
     * Settings providing the base URL used for the connectivity check.
     */
    private final KaasPreferences settings;

    /**
     * The context is used only to build the connectivity checker.
     */
    @Inject
    public TimeSyncImpl(Context context, RtcSyncRepository rtcSyncRepository, KaasPreferences settings) {
        this.rtcSyncRepository = rtcSyncRepository;
        this.settings = settings;
        this.context = context;
    }

    /**
     * Synchronise the virtual key time using the given transfer service.
     *
     * @param transferService to send commands to the virtual key
     * @param virtualKey the virtual key
     * @return the operation result.
     */
    @Override
    public final Single<SyncResult> synchronise(TransferService transferService, VirtualKeyPrivate virtualKey) {

            // Only RABBIT and RCK_2 support the time resources. Other module types throw from this
            // call itself instead of emitting an error through the Single.
            switch (virtualKey.getSharedDeviceModuleType())
            {
                case RABBIT:
                case RCK_2:
                    // An unsuccessful status reply is filtered out, and toSingle then fails with
                    // NoSuchElementException. That is not a timeout, so it is not retried and
                    // reaches the subscriber as an error.
                    return transferService.send(new Request.Builder(TimeSync.STATUS_URI).get().build())
                            .filter(TimeSyncImpl::isSuccessful)
                            .toSingle()
                            .compose(single -> syncFlow(transferService, virtualKey, single));
                default:
                    throw new UnsupportedOperationException(OPERATION_NOT_AVAILABLE);
            }
    }


    private static final String OPERATION_NOT_AVAILABLE = "Operation is not available!!!";

    /**
     * Start automatic time synchronization.
     *
     * @param transferService the service
     * @param virtualKey the key for the synchronization
     */
    @Override
    public final void startSync(TransferService transferService, VirtualKeyPrivate virtualKey) {
        // Only one automatic subscription is kept. A running one is disposed before the field is
        // overwritten.
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
        }

        // Only the first successful status notification drives the flow, and the subscription then
        // ends. Another sync needs another startSync call.
        syncDisposable = transferService.observeResource(new Notification.Builder(TimeSync.STATUS_URI.toString())
                .build())
                .filter(TimeSyncImpl::isStatusResponse)
                .firstOrError()
                .compose(single -> syncFlow(transferService, virtualKey, single))
                .toFlowable()
                .subscribe(TimeSyncImpl::onResult, Plop::w);
    }

    /**
     * Indicates whether the {@link Response} is related to time status.
     *
     * @param response the response from the virtual key.
     * @return {@code true} if it is related to time status request, otherwise {@code false}.
     */
    private static boolean isStatusResponse(Response response) throws Exception {
        // String.matches treats the path as a regular expression. "time/st" has no metacharacters,
        // so this is a full exact match.
        return response.getErrorCode().isSuccessful() &&
                response.getResource().matches(TimeSync.STATUS_URI.toString());
    }

    /**
     * Stop the automatic time synchronization.
     */
    @Override
    public final void stop() {
        // Calling this twice, or before startSync, has no effect.
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
        }
    }

    /**
     * Indicates whether the {@link Response} is successful or not (based on error code).
     *
     * @param response the response from the virtual key.
     * @return {@code true} if the error code is successful, otherwise {@code false}.
     */
    private static boolean isSuccessful(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    /**
     * Process the time status, then synchronise if needed.
     *
     * @param transferService the service
     * @param virtualKey the virtual key
     * @param single     the source for this process
     * @return the single task
     */
    private SingleSource<SyncResult> syncFlow(TransferService transferService, VirtualKeyPrivate virtualKey,
                                              Single<Response> single) {
        // The retry wraps only the status source, so only status timeouts are retried here.
        // handleError runs last and also catches timeouts from the seed exchange once its own
        // retries run out.
        return single.retryWhen(new RetryOnTimeout(5))
                .map(TimeSyncImpl::toSyncState)
                .doOnSuccess(TimeSyncImpl::logState)
                .flatMap(state -> checkConnection(transferService, virtualKey, state))
                .doOnSuccess(TimeSyncImpl::logResult)
                .onErrorResumeNext(TimeSyncImpl::handleError);
    }

    /**
     * Result of the automatic synchronization; it is already logged in the flow.
     *
     * @param result the result
     */
    private static void onResult(SyncResult result) throws Exception {
    }

    /**
     * Log the sync status.
     *
     * @param state the status
     * @exception Exception when fail
     */
    private static void logState(SyncState state) throws Exception {
        Plop.d("Time synchronization status is %s", state.name());
    }

    /**
     * Log the sync result.
     *
     * @param result the result
     * @exception Exception when fail
     */
    private static void logResult(SyncResult result) throws Exception {
        Plop.d("Time synchronization result is %s", result.name());
    }

    /**
     * Handle the error caught during synchronisation.
     *
     * @param throwable the error
     * @return the error or the result.
     * @exception Exception when fail
     */
    private static SingleSource<SyncResult> handleError(Throwable throwable) throws Exception {
        Plop.e("Time synchronization failed: %s", throwable.getLocalizedMessage());
        // A timeout that survives the retries is reported as NOT_NEEDED; every other error is
        // passed on to the subscriber.
        if (throwable instanceof TimeoutException) {
            return Single.just(SyncResult.NOT_NEEDED);
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Check the internet connection and synchronise if the status requires it.
     *
     * @param transfer the service
     * @param virtualKey the virtual key
     * @param state the current status of virtual key
     * @return the sync operation.
     */
    private Single<SyncResult> checkConnection(TransferService transfer,
                                               VirtualKeyPrivate virtualKey,
                                               SyncState state) throws Exception {
        // SYNCHRONISED returns without any connectivity check; ACCEPTABLE and NEEDED both go on to
        // the check.
        if (state == SyncState.SYNCHRONISED) {
            return Single.just(SyncResult.NOT_NEEDED);
        } else {
            // A null or empty configured base URL falls back to the checker's default URL. The
            // timeout always comes from the default spec.
            String url = settings.getString(KaasPreferences.Key.BASE_URL ,"");
            if (url == null || url.length() ==0) {
                url = InternetConnectionChecker.DEFAULT_SPEC.getUrl();
            }
            int timeout = InternetConnectionChecker.DEFAULT_SPEC.getTimeout();
            // A new checker is built per call. SyncSpec accepts only response code 200.
            return new InternetConnectionChecker(context, new SyncSpec(url, timeout)).getInternetConnectionState()
                    .doOnSuccess(TimeSyncImpl::logConnection)
                    .flatMap(connection -> syncIfConnected(transfer, virtualKey, state, connection));
        }
    }

    /**
     * Log network connectivity status.
     *
     * @param connection the status
     * @exception Exception when fail
     */
    private static void logConnection(InternetConnectionState connection) throws Exception {
        Plop.d("[Network connectivity] %s", connection);
    }

    /**
     * Synchronise only when connection exists.
     *
     * @param transferService the service
     * @param virtualKey the virtual key
     * @param state       the synchronization status of the virtual key
     * @param connection  the state of network connectivity
     * @return return the sync result or error.
     */
    private SingleSource<SyncResult> syncIfConnected(TransferService transferService,
                                                     VirtualKeyPrivate virtualKey,
                                                     SyncState state, InternetConnectionState connection)
            throws Exception {
        // Connected: the seed is read from the key, sent to the backend, and the returned message
        // is posted back to the key. Not connected: NEEDED reports no internet, and ACCEPTABLE
        // becomes NOT_NEEDED.
        if (connection == InternetConnectionState.CONNECTED) {
            // The seed request has its own timeout retries, separate from the status request. The
            // reply to the set post maps to DONE only when the key accepted it.
            return transferService.send(new Request.Builder(TimeSync.SEED_URI).get().build())
                    .filter(TimeSyncImpl::isSeedResponse)
                    .toSingle()
                    .retryWhen(new RetryOnTimeout(5))
                    .map(response -> buildRtcSyncRequest(virtualKey, response))
                    .flatMap(rtcSyncRepository::getRtcSync)
                    .map(TimeSyncImpl::buildEcuRequest)
                    .flatMap(transferService::send)
                    .map(TimeSyncImpl::toResult)
                    .onErrorResumeNext(throwable -> handleNetworkError(state, throwable));
        } else if (state == SyncState.NEEDED) {
            return Single.just(SyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION);
        } else {
            return Single.just(SyncResult.NOT_NEEDED);
        }
    }

    /**
     * Indicates whether the {@link Response} is successful or not (based on error code).
     *
     * @param response the response from the virtual key.
     * @return {@code true} if the error code is successful, otherwise {@code false}.
     */
    private static boolean isSeedResponse(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    /**
     * Transform response to sync result.
     *
     * @param response the result
     * @return sync result
     */
    private static SyncResult toResult(Response response) throws Exception {
        // A reply with an error code means the key refused the time message.
        return response.getErrorCode().isSuccessful() ? SyncResult.DONE : SyncResult.UNKNOWN_ERROR;
    }

    /**
     * Handle network errors.
     *
     * @param state     the current state of virtual key
     * @param throwable the error
     * @return fail result or error
     */
    private static SingleSource<SyncResult> handleNetworkError(SyncState state,
                                                               Throwable throwable)
            throws Exception {
        // Network failures become results: NEEDED reports a bad connection and ACCEPTABLE becomes
        // NOT_NEEDED. Other errors, timeouts included, go on to handleError.
        if (throwable instanceof NetworkConnectionException) {
            if (state == SyncState.NEEDED) {
                return Single.just(SyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION);
            }
            return Single.just(SyncResult.NOT_NEEDED);
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Build the synchronization request for the repository.
     *
     * @param virtualKey the virtual key
     * @param response the response from the virtual key
     * @return the request
     */
    private static RtcSyncJsonRequest buildRtcSyncRequest(VirtualKeyPrivate virtualKey,
                                                          Response response) throws Exception {
        // NO_WRAP keeps the encoded seed on one line for the JSON request, which is sent together
        // with the shared device id.
        return new RtcSyncJsonRequest.Builder(Base64.encodeToString(response.getContent(), Base64.NO_WRAP),
                virtualKey.getSharedDeviceId())
                .build();
    }

    /**
     * Build request for the virtual key time synchronization.
     *
     * @param rtcSync the sync data
     * @return a request that contains data from the sync result received from the backend.
     */
    private static Request buildEcuRequest(RtcSyncPrivate rtcSync) throws Exception {
        Plop.v("Sending ecu message: %d", rtcSync.getEcuMessagePrivate().getSerialNumber());
        // The backend's Base64 message is decoded and posted as raw bytes to the set resource.
        return new Request.Builder(TimeSync.SET_URI)
                .post(Base64.decode(rtcSync.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT))
                .build();
    }

    /**
     * Transform the response to the synchronization status.
     *
     * @param response the response from virtual key
     * @return the synchronization status.
     */
    private static SyncState toSyncState(Response response) throws Exception {
        // Only the first content byte is read. Empty content throws
        // ArrayIndexOutOfBoundsException, which is not a timeout and so reaches the subscriber.
        return SyncState.fromByte(response.getContent()[0]);
    }
}
