/*
 * Runs TLS sessions by bridging a TlsCommunication channel to a CoreHelper. connect wires three
 * pipelines on one single-threaded scheduler: channel data into the core, core output onto the
 * channel, and state-change logging. Their subscriptions are held in disposables. handshake
 * reconnects, closes any earlier core session, then starts a handshake with a timeout, a result
 * check and retries from TlsRetryFunction. The setters only affect handshake calls made after
 * them. close ends the core session and drops the pipelines.
 */
package com.solraria.kaas.core.security.d.d;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.core.StatusCode;
import com.solraria.kaas.core.security.core.TlsCode;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public final class TlsSessionManager implements TlsSessionHandler {

    /**
     * Carries a non-success TlsCode through the error channel so that retryWhen can retry it and
     * resumeOnHandshakeError can turn the last one back into a plain TlsCode value. The
     * no-argument form leaves result null.
     */
    static final class TlsHandshakeException extends RuntimeException {
        TlsCode result;

        public TlsHandshakeException() {
        }

        public TlsHandshakeException(TlsCode result) {
            this.result = result;
        }
    }

    private final CoreHelper coreSession;
    private final Scheduler scheduler;

    /**
     * Defaults: 5 second timeout, no retries, zero delay.
     */
    private int handshakeTimeout = 5;
    private TimeUnit handshakeTimeUnit = TimeUnit.SECONDS;
    private int maxRetries = 0;
    private int retryDelay = 0;
    private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;

    private CompositeDisposable disposables;

    @Inject
    public TlsSessionManager(CoreHelper coreSession) {
        this.coreSession = coreSession;
        // Schedulers.single() is one shared worker thread, so callbacks from all three pipelines
        // run one at a time.
        scheduler = Schedulers.single();
        disposables = new CompositeDisposable();
    }

    @Override public final void open(TlsCommunication channel) {
        connect(channel);
    }

    @Override public final void setHandshakeTimeout(int timeout, TimeUnit timeUnit) {
        // Only the amount is checked; the unit is taken as given.
        if (timeout <= 0) {
            throw new IllegalArgumentException("TLS handshake timeout value invalid");
        }
        this.handshakeTimeout = timeout;
        this.handshakeTimeUnit = timeUnit;
    }

    @Override public final void setRetryPolicy(int maxRetries, int retryDelay, TimeUnit retryDelayUnit) {
        // Zero means no retry. retryDelay is not checked.
        if (maxRetries < 0) {
            throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");
        }
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.retryDelayUnit = retryDelayUnit;
    }

    @Override public final Single<TlsCode> handshake(byte[] productParameters,
                                                               byte[] controlArtifacts,
                                                               TlsCommunication channel) {
        // connect runs as soon as handshake is called, even if the returned Single is never
        // subscribed, so the core's outgoing handshake bytes already have a path to the channel.
        // retryWhen resubscribes everything above it, so each attempt repeats the close and the
        // start and gets its own timeout, but connect is not repeated. A failing TlsCode or a
        // timeout triggers a retry. Once retries run out, a failing code reaches the caller as a
        // success value, while a final TimeoutException stays an error.
        connect(channel);
        // the previous TLS session is closed before the handshake starts
        return coreSession.closeTlsSession().flatMap(result -> startHandshake(productParameters, controlArtifacts, result))
                .timeout(handshakeTimeout, handshakeTimeUnit)
                .map(this::checkResult)
                .retryWhen(new TlsRetryFunction(this, retryDelay, retryDelayUnit, maxRetries))
                .onErrorResumeNext(TlsSessionManager::resumeOnHandshakeError);
    }

    @Override public final Single<TlsCode> identify(byte[] data) {
        return coreSession.identify(data);
    }

    @Override public final Flowable<byte[]> receivedData() {
        return coreSession.tlsReceivedData();
    }

    @Override public final Single<com.solraria.kaas.core.security.core.TlsSession> state() {
        return coreSession.tlsState();
    }

    @Override public final void close() {
        // The close runs asynchronously and its Disposable is not kept. The pipelines are cleared
        // straight away, without waiting for the close to finish.
        coreSession.closeTlsSession().subscribe(TlsSessionManager::logSessionClosed, TlsSessionManager::logCloseError);
        disposables.clear();
    }

    private void connect(TlsCommunication channel) {
        // clear disposes the earlier pipelines but keeps the container usable, so repeated open or
        // handshake calls replace the old subscriptions rather than stack them.
        disposables.clear();

        // Each incoming container's data goes to processTlsData. An error ends this pipeline until
        // connect runs again, and the same holds for the other two.
        Disposable disposable1 = channel.dataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(CipheredDataContainer::getData)
                .flatMap(this::identifyFlow).subscribe(TlsSessionManager::logDataReceived,
                        TlsSessionManager::logReceiveError);
        Disposable disposable2 = coreSession.tlsDataToSend()
                .observeOn(scheduler)
                .flatMap(data -> sendData(channel, data)).subscribe(TlsSessionManager::logDataSent,
                        TlsSessionManager::logSendError);
        Disposable disposable3 = coreSession.tlsStateChanges()
                .observeOn(scheduler)
                .subscribe(TlsSessionManager::logStateChanged, TlsSessionManager::logStateError);

        disposables.addAll(disposable1, disposable2, disposable3);
    }

    private static void logSessionClosed(Boolean result) throws Exception {
        Plop.i("TLS session closed");
    }

    private static void logCloseError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS session cannot be closed!");
    }

    /**
     * isAuthenticated, the result of the close, is ignored; the handshake starts whether closing
     * reported true or false.
     */
    private Single<TlsCode> startHandshake(byte[] productParameters, byte[] controlArtifacts, Boolean isAuthenticated) throws Exception {
        return coreSession.startTlsHandshake(productParameters, controlArtifacts);
    }

    private TlsCode checkResult(TlsCode result) throws Exception {
        if (!result.isSuccess()) {
            throw new TlsHandshakeException(result);
        }
        return result;
    }

    /**
     * Only handshake failures become values; timeouts and other errors pass through.
     */
    private static SingleSource<TlsCode> resumeOnHandshakeError(Throwable throwable) throws Exception {
        if (throwable instanceof TlsHandshakeException) {
            return Single.just(((TlsHandshakeException) throwable).result);
        } else {
            return Single.error(throwable);
        }
    }

    /**
     * Turns the core's single result into a Flowable so that flatMap can merge it.
     */
    private Publisher<StatusCode> identifyFlow(byte[] data) throws Exception {
        return coreSession.processTlsData(data)
                .toFlowable();
    }

    private static void logDataReceived(StatusCode result) throws Exception {
        Plop.i("TLS data received with result %s", result.toString());
    }

    private static void logReceiveError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS data failed to be received!");
    }

    private static Publisher<TlsWriteDataResponse> sendData(TlsCommunication channel,
                                                            byte[] data) throws Exception {
        return channel.writeData(data).toFlowable();
    }

    private static void logDataSent(TlsWriteDataResponse result) throws Exception {
        Plop.i("TLS data sent with result %s", result.getState());
    }

    private static void logSendError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS data failed to be sent!");
    }

    private static void logStateChanged(com.solraria.kaas.core.security.core.TlsSession state) throws Exception {
        Plop.d("TLS state changed to %s", state.toString());
    }

    private static void logStateError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS state failed!");
    }

}
