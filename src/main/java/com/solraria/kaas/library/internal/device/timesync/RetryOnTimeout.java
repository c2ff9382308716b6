package com.solraria.kaas.library.internal.device.timesync;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

/**
 * Retries on timeout with a fixed amount of retries.
 */
final class RetryOnTimeout implements Function<Flowable<Throwable>, Publisher<?>> {

    /**
     * Max retries.
     */
    private int maxRetries = 5;
    /**
     * Currently processed retry operation.
     */
    private int retryCount = 1;

    RetryOnTimeout(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> attempts) throws Exception {
        // retryCount is an instance field, so the count is shared by every resubscription using
        // this instance.
        return attempts.flatMap(error -> retryOrError(this.maxRetries, error));
    }

    /**
     * Retry on timeout until the maximum is reached, otherwise pass the error on.
     *
     * @param maxRetries max retry count
     * @param error      the error
     * @return the retry signal or the error
     * @exception Exception when fail
     */
    private Publisher<?> retryOrError(int maxRetries, Throwable error) throws Exception {
        // The count starts at 1, so with a limit of 5 four timeouts are retried and the fifth
        // error is passed on, resetting the count to 1. The limit is checked before the error
        // type.
        if (retryCount >= maxRetries) {
            Plop.e("Time synchronization reach maximum retry");
            retryCount = 1;
            return Flowable.error(error);
        } else if (error instanceof TimeoutException) {
            Plop.w("Time synchronization retrying...");
            retryCount++;
            // Emitting any item resubscribes the source; the value itself is ignored.
            return Flowable.just(error);
        } else {
            return Flowable.error(error);
        }
    }
}
