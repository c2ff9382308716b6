/*
 * Decides, for use with retryWhen, whether a failed TLS handshake is subscribed again. Each
 * upstream error is delayed, then handleError answers with either an item, which makes retryWhen
 * resubscribe, or an error, which ends the handshake. The attempts counter is shared across all
 * errors seen by one instance and goes back to zero when the limit is reached.
 */
package com.solraria.kaas.core.security.d.d;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class TlsRetryFunction implements Function<Flowable<Throwable>, Flowable<?>> {

    private TlsSessionManager manager;
    private int delay;
    private TimeUnit delayUnit;
    private int maxRetries;
    /**
     * Retries granted so far; it only grows on retryable errors.
     */
    private int attempts;

    TlsRetryFunction(TlsSessionManager manager, int delay, TimeUnit delayUnit, int maxRetries) {
        this.manager = manager;
        this.delay = delay;
        this.delayUnit = delayUnit;
        this.maxRetries = maxRetries;
        this.attempts = 0;
    }

    @Override
    public final Flowable<?> apply(Flowable<Throwable> flowable) throws Exception {
        // The delay pushes back each error signal, so the resubscription an emitted item causes
        // waits retryDelay; flatMap turns each error into a retry or stop signal.
        return flowable.delay(delay, delayUnit).flatMap(throwable -> handleError(maxRetries, throwable));
    }

    private Publisher<?> handleError(int maxRetries, Throwable throwable) throws Exception {
        //stop if maximum retries reached
        if (this.attempts >= maxRetries) {
            Plop.e("Error during tls handshake and reach maximum retry (%d)", maxRetries, throwable);
            this.attempts = 0;
            return Flowable.error(throwable);
        }
        // retry only on TlsHandshakeException or TimeoutException
        if (throwable instanceof TlsSessionManager.TlsHandshakeException) {
            Plop.d("Retry tls handshake after TlsHandshakeException (retry number = %d)", this.attempts);
            this.attempts++;
            // The emitted value itself is ignored by retryWhen; any item means retry.
            return Flowable.just(((TlsSessionManager.TlsHandshakeException) throwable).result);
        } else if (throwable instanceof TimeoutException) {
            Plop.d("Retry tls handshake after TimeoutException (retry number = %d)", this.attempts);
            this.attempts++;
            return Flowable.just(new TlsSessionManager.TlsHandshakeException());
        } else {
            // Other errors end the stream without using up an attempt.
            return Flowable.error(throwable);
        }
    }

}
