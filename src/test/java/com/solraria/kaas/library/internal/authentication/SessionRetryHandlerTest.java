/*
 * Checks SessionRetryHandler as a retryWhen handler: with a controller whose authentication
 * request never answers, two minutes of virtual time must make the handler call
 * requestCancelAuthentication and let the original UserNotAuthenticatedException end the stream.
 */
package com.solraria.kaas.library.internal.authentication;

import static org.junit.Assert.assertTrue;

import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The retry that asks the user to authenticate before a session is opened again, on virtual time.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRetryHandlerTest {

    @After
    public void tearDown() {
        // Removes the scheduler hook, so later tests get real time again.
        RxJavaPlugins.reset();
    }

    @Test
    public void anUnansweredAuthenticationIsCancelledAndEndsTheSession() {
        TestScheduler time = new TestScheduler();
        // Every computation-scheduler lookup now returns the TestScheduler, so any timeout on that
        // scheduler fires only when advanceTimeBy moves virtual time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        AtomicBoolean cancelled = new AtomicBoolean();
        UserNotAuthenticatedException error = new UserNotAuthenticatedException("User not authenticated", null);
        TestSubscriber<Object> session = Flowable.error(error).retryWhen(new SessionRetryHandler(new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                // Never answers, so only a timeout can end the wait.
                return Flowable.never();
            }

            @Override
            public void requestCancelAuthentication() {
                cancelled.set(true);
            }
        })).test();

        // Two minutes of virtual time pass in one step.
        time.advanceTimeBy(2, TimeUnit.MINUTES);
        assertTrue(cancelled.get());
        session.assertError(error);
    }
}
