/*
 * Retry policy for opening a secure session. When the failure is a user-not-authenticated error
 * (the Android keystore one on API 23+, or the library's own), it asks the
 * UserAuthenticationController to authenticate the user and resubscribes if that succeeds. Any
 * other error, a missing controller, a refusal or no answer within two minutes ends the retries by
 * re-emitting the original error.
 */
package com.solraria.kaas.library.internal.authentication;

import android.os.Build;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

final class SessionRetryHandler implements Function<Flowable<Throwable>, Publisher<?>> {
    private UserAuthenticationController userAuthenticationController;

    SessionRetryHandler(UserAuthenticationController userAuthenticationController) {
        this.userAuthenticationController = userAuthenticationController;
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
        // Each value emitted here makes retryWhen resubscribe the session source; an error emitted
        // here terminates the session Single with that error.
        return throwableFlowable.flatMap(throwable -> handleUserNotAuthenticated(userAuthenticationController, throwable))
                                .flatMap(throwable -> awaitUserAuthentication(userAuthenticationController, throwable));
    }

    private static Publisher<Throwable> handleUserNotAuthenticated(UserAuthenticationController userAuthenticationController,
                        Throwable throwable) throws Exception {
        // The keystore exception class exists only from API 23, so the SDK check comes first; on
        // older devices only the library exception qualifies for a retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && throwable instanceof UserNotAuthenticatedException) {
            if (userAuthenticationController == null) {
                Plop.e(throwable, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(throwable);
            }

            return Flowable.just(throwable);
        } else if (throwable instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {
            if (userAuthenticationController == null) {
                Plop.e(throwable, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(throwable);
            }

            return Flowable.just(throwable);
        }

        return Flowable.error(throwable);
    }

    private Publisher<?> awaitUserAuthentication(UserAuthenticationController userAuthenticationController,
                                                 Throwable throwable) throws Exception {
        // Without an answer within two minutes the pending user authentication is cancelled and
        // counts as refused
        return userAuthenticationController.requestUserAuthentication()
                                          .timeout(2, TimeUnit.MINUTES,
                                                  subscriber -> cancelAuthentication(this.userAuthenticationController, subscriber))
                                          .flatMap(isAuthenticated -> retryOrFail(throwable, isAuthenticated));
    }

    private static Publisher<? extends Boolean> retryOrFail(Throwable throwable,
            Boolean isAuthenticated) throws Exception {
        // A refusal re-raises the original throwable, so the caller sees the authentication error
        // rather than a timeout or generic failure.
        if (!isAuthenticated) {
            return Flowable.error(throwable);
        }

        return Flowable.just(true);
    }

    private static void cancelAuthentication(UserAuthenticationController userAuthenticationController,
                                             Subscriber<? super Boolean> subscriber) {
        // Emitting false to the timeout fallback subscriber routes a timeout through retryOrFail
        // exactly like a user refusal.
        userAuthenticationController.requestCancelAuthentication();
        Flowable.just(false).subscribe(subscriber);
    }
}
