/*
 * Runs DESFire authentication by bridging a DesfireCommunication link to a CoreHelper.
 * authenticate first rebuilds three pipelines on a shared single-threaded scheduler: link payloads
 * into the core, core requests out to the link, and authentication-state logging. It then returns
 * the core's authentication result, rebuilt by toAuthState. close ends the core session and
 * disposes the pipelines. Pipelines stay alive between authenticate calls until close or the next
 * authenticate.
 */
package com.solraria.kaas.core.security.session.desfire;

import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireDataContainer;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.core.DesfireResult;
import com.solraria.kaas.core.security.core.StatusCode;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public final class DesfireSessionManager implements DesfireSession {

    private final CoreHelper coreSession;
    private final Scheduler scheduler;

    private CompositeDisposable disposables;

    @Inject
    public DesfireSessionManager(CoreHelper coreSession) {
        this.coreSession = coreSession;
        scheduler = Schedulers.single();
        disposables = new CompositeDisposable();
    }

    @Override
    public final Single<DesfireResult> authenticate(byte[] cardId,
                                                                 byte[] applicationId,
                                                                 byte[] keysetId,
                                                                 DesfireCommunication communication) {
        // Disposes the previous link's pipelines so that a second authenticate call replaces them
        // rather than adding a second set.
        disposables.clear();
        //subscribe to incoming data, outgoing data and authentication state
        Disposable disposable1 = communication.dataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(DesfireDataContainer::getPayload)
                .flatMap(this::processIncoming).subscribe(DesfireSessionManager::logDataReceived, DesfireSessionManager::logReceiveError);
        // Each item the core wants sent is built into a DesfireWriteDataRequest with build, then
        // written to the link. The write response is only logged.
        Disposable disposable2 = coreSession.desfireDataToSend()
                .observeOn(scheduler)
                .map(DesfireWriteDataRequest::build)
                .flatMap(data -> sendRequest(communication, data)).subscribe(DesfireSessionManager::logDataSent, DesfireSessionManager::logSendError);
        // State changes are only logged; they do not affect the returned Single.
        Disposable disposable3 = coreSession.desfireAuthStateChanges()
                .observeOn(scheduler)
                .subscribe(DesfireSessionManager::logAuthStateChanged, DesfireSessionManager::logAuthStateError);

        // The pipelines are subscribed here, before the caller subscribes to the returned Single,
        // so they already listen when authentication starts.
        disposables.addAll(disposable1, disposable2, disposable3);

        //start authentication
        return coreSession.authenticateDesfire(cardId, applicationId, keysetId)
                .map(DesfireSessionManager::toAuthState);
    }

    @Override
    public final void close() {
        // The close runs asynchronously and is not awaited; the pipelines are disposed at once
        // either way.
        coreSession.closeDesfireSession().subscribe(DesfireSessionManager::logSessionClosed, DesfireSessionManager::logSessionCloseError);
        disposables.clear();
    }

    private static void logSessionClosed(Boolean result) throws Exception {
        Plop.i("Desfire session closed");
    }

    private static void logSessionCloseError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire session cannot be closed!");
    }

    /**
     * The core's single status becomes a Flowable so that flatMap can merge it into the incoming
     * pipeline.
     */
    private Publisher<StatusCode> processIncoming(byte[] data) throws Exception {
        return coreSession.processDesfireData(data).toFlowable();
    }

    private static void logDataReceived(StatusCode result) throws Exception {
        Plop.i("Desfire data received with result %s", result.toString());
    }

    private static void logReceiveError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire data failed to be received!");
    }

    private static Publisher<DesfireWriteDataResponse> sendRequest(DesfireCommunication communication,
                                                                   DesfireWriteDataRequest request) throws Exception {
        return communication.writeData(request).toFlowable();
    }

    private static void logDataSent(DesfireWriteDataResponse result) throws Exception {
        Plop.i("Desfire data sent with result %s", result.getState());
    }

    private static void logSendError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire data failed to be sent!");
    }

    private static void logAuthStateChanged(DesfireResult state) throws Exception {
        Plop.d("Desfire authentication state changed to %s", state.toString());
    }

    private static void logAuthStateError(Throwable throwable) throws Exception {
        Plop.e(throwable, "Desfire authentication state failed!");
    }

    /**
     * Rebuilds the result by matching enum constant names. If a state or error name has no
     * constant of the same name in AuthState or DesfireError, valueOf throws
     * IllegalArgumentException. The map then turns that into an error of the Single that
     * authenticate returns.
     */
    private static DesfireResult toAuthState(DesfireResult result) throws Exception {
        return DesfireResult.of(
                DesfireResult.AuthState.valueOf(result.getState().name()),
                DesfireResult.DesfireError.valueOf(result.getError().name()));
    }

}
