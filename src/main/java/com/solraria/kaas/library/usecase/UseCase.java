/*
 * Base for the SDK's use cases: a subclass supplies a Single or Flowable, and execute or observe
 * wraps it in a Callable task. The wrapping maps an unauthorized backend error to a closed session
 * when a CloseSession fallback is present, logs errors, results and disposal under the subclass
 * name, and subscribes on the JobExecutor. SingleTask and FlowableTask track PENDING, RUNNING and
 * COMPLETED states and refuse a second start only while RUNNING. They can be driven by blocking
 * sync, callback-based async, or a returned Rx type.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Callback;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * Base for use cases. A subclass overrides buildSingle or buildFlowable, and execute or
 * observe wraps the result with unauthorized-error recovery, logging and subscription on the
 * executor. Params may be null, and the log helpers then leave them out.
 */
public abstract class UseCase<T, Params> {

    private final JobExecutor executor;
    /**
     * When this is null, an ApiUnauthorizedException reaches the caller unchanged.
     */
    private final CloseSession sessionFallback;

    protected UseCase(JobExecutor executor) {
        this.executor = executor;
        this.sessionFallback = null;
    }

    protected UseCase(JobExecutor executor, CloseSession sessionFallback) {
        this.executor = executor;
        this.sessionFallback = sessionFallback;
    }

    /**
     * This default is for use cases that only stream. execute calls it directly, so execute
     * itself throws here, not on subscribe.
     */
    protected Single<T> buildSingle(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * observe calls this directly, so a use case that only overrides buildSingle throws from
     * observe itself.
     */
    protected Flowable<T> buildFlowable(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * This name is used as the log tag for every message about this use case.
     */
    protected abstract String getName();

    /**
     * buildSingle runs on the caller's thread; only subscription moves to the executor. Recovery
     * comes before doOnError, so after an unauthorized error the log shows SessionClosedException
     * rather than the original error.
     */
    public Callable<T, Single<T>> execute(Params params) {
        return new SingleTask(buildSingle(params)
                .onErrorResumeNext(this::recoverSingle)
                .doOnError((throwable) -> logError(params, throwable))
                .doOnSuccess((result) -> logSuccess(params, result))
                .doOnDispose(() -> logAborted(params))
                .compose(this::subscribeSingle));
    }

    /**
     * Each emitted item is logged as a success, so a stream of three items writes three success
     * entries.
     */
    public Callable<T, Flowable<T>> observe(Params params) {
        return new FlowableTask(buildFlowable(params)
                .onErrorResumeNext(this::recoverFlowable)
                .doOnError(throwable -> logError(params, throwable))
                .doOnNext(result -> logSuccess(params, result))
                .doOnCancel(() -> logAborted(params))
                .compose(this::subscribeFlowable));
    }

    // An unauthorized backend response closes the session and is reported as a closed session
    private SingleSource<T> recoverSingle(Throwable throwable) throws Exception {
        if (throwable instanceof ApiUnauthorizedException && sessionFallback != null) {
            // The CloseSession result is discarded. If closing succeeds, the caller sees
            // SessionClosedException; if closing fails, the caller sees that failure instead.
            return sessionFallback.buildSingle(null).flatMap(closed -> sessionClosedSingle());
        } else {
            return Single.error(throwable);
        }
    }

    private static <T> Single<T> sessionClosedSingle() throws Exception {
        return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    /**
     * This is the Flowable version of recoverSingle. The close Single is turned into a Flowable so
     * that its single result is mapped to the closed-session error.
     */
    private Publisher<T> recoverFlowable(Throwable throwable) throws Exception {
        if (throwable instanceof ApiUnauthorizedException && sessionFallback != null) {
            return sessionFallback.buildSingle(null).toFlowable().flatMap(closed -> sessionClosedFlowable());
        } else {
            return Flowable.error(throwable);
        }
    }

    private static <T> Publisher<T> sessionClosedFlowable() throws Exception {
        return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }

    /**
     * With subscribeOn, subscription and the upstream work start on a thread from the executor,
     * while the Rx operators downstream may still switch threads.
     */
    private Publisher<T> subscribeFlowable(Flowable<T> upstream) {
        return upstream.subscribeOn(Schedulers.from(executor));
    }

    private SingleSource<T> subscribeSingle(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.from(executor));
    }

    private void logError(Object params, Throwable throwable) throws Exception {
        Plop.tag(getName());
        if (params != null) {
            Plop.e(throwable, "Error: %s.\nParams: %s", throwable.getClass().getCanonicalName(), params.toString());
        } else {
            Plop.e(throwable, "Error: %s.", throwable.getClass().getCanonicalName());
        }
    }

    private void logAborted(Object params) throws Exception {
        Plop.tag(getName());
        if (params != null) {
            Plop.w("Aborted.\nParams: %s", params.toString());
        } else {
            Plop.w("Aborted");
        }
    }

    /**
     * When result is null this throws NullPointerException, which happens inside doOnSuccess or
     * doOnNext.
     */
    private void logSuccess(Object params, Object result) throws Exception {
        Plop.tag(getName());
        if (params != null) {
            Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(), result.toString());
        } else {
            Plop.i("Success.\nResult: %s", result.toString());
        }
    }

    // A job runs once at a time: starting it again while it runs is refused.
    private static void checkStateNotRunning(Callable.State state) {
        if (state == Callable.State.RUNNING) {
            throw new IllegalStateException("Already running");
        }
    }

    /**
     * Wraps one Single. The disposable is kept so that cancel can stop a run started by sync or
     * async, and every path sets COMPLETED in doFinally on success, error or disposal.
     */
    final class SingleTask implements Callable<T, Single<T>> {

        private final Single<T> single;
        private Disposable disposable;

        private volatile State state = State.PENDING;

        SingleTask(Single<T> single) {
            this.single = single;
        }

        @Override
        public T sync() throws Throwable {
            checkStateNotRunning(state);
            // blockingGet blocks the calling thread until the executor delivers a result and
            // rethrows the error if there is one. doOnSubscribe stores the disposable so that
            // cancel from another thread can end the wait.
            return single.doOnSubscribe(this::onSubscribed)
                    .doFinally(this::markCompleted)
                    .blockingGet();
        }

        private void onSubscribed(Disposable subscription) throws Exception {
            this.disposable = subscription;
            this.state = State.RUNNING;
        }

        private void markCompleted() throws Exception {
            state = State.COMPLETED;
        }

        @Override
        public void async(Callback<T> callback) {
            if (callback == null) throw new IllegalArgumentException("callback is null");
            checkStateNotRunning(state);
            // RUNNING is set before subscribing rather than in doOnSubscribe, which closes the gap
            // in which a second async call could pass the check.
            state = State.RUNNING;
            // The callback runs on whatever thread delivers the result, by default an executor
            // thread, because nothing here switches back to the caller's thread.
            disposable = single.doFinally(SingleTask.this::finishCallback)
                    .subscribe(callback::onSuccess, callback::onFailure);
        }

        private void finishCallback() throws Exception {
            state = State.COMPLETED;
        }

        private void onSubscribedAsync(Disposable d) throws Exception {
            this.disposable = d;
            state = State.RUNNING;
        }

        private void finishSubscription() throws Exception {
            state = State.COMPLETED;
        }

        @Override
        public Single<T> reactivex() {
            // The RUNNING check happens when reactivex is called, not at subscribe. The returned
            // Single is cold, and each subscription changes state and replaces the stored
            // disposable.
            checkStateNotRunning(state);
            return single.doOnSubscribe(this::onSubscribedAsync)
                    .doFinally(SingleTask.this::finishSubscription);
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public void cancel() {
            // COMPLETED is set before disposing. Disposing also triggers doFinally, which sets the
            // same state again.
            state = State.COMPLETED;
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
        }
    }

    /**
     * Wraps a Flowable, which may emit many items, so blocking sync is not supported. An async run
     * keeps a Disposable, while a reactivex subscription keeps a Subscription, and cancel releases
     * whichever of the two is held.
     */
    final class FlowableTask implements Callable<T, Flowable<T>> {
        private final Flowable<T> flowable;
        private volatile State state = State.PENDING;
        private Disposable disposable;
        private Subscription subscription;

        FlowableTask(Flowable<T> flowable) {
            this.flowable = flowable;
        }

        @Override
        public final T sync() throws Throwable {
            // This always throws, whatever the task's state.
            throw new UnsupportedOperationException("This method may emit multiple values, use asynchronous execution");
        }

        private void onSubscribed(Subscription subscription) throws Exception {
            this.subscription = subscription;
            state = State.RUNNING;
        }

        private void finishSubscription() throws Exception {
            state = State.COMPLETED;
        }

        @Override
        public final void async(Callback<T> callback) {
            if (callback == null) throw new IllegalArgumentException("callback is null");
            checkStateNotRunning(state);
            state = State.RUNNING;
            // Every item goes to callback.onSuccess, and normal completion calls neither callback
            // method, so onSuccess may run any number of times, zero included.
            disposable = flowable.doFinally(FlowableTask.this::finishCallback)
                    .subscribe(callback::onSuccess, callback::onFailure);
        }

        private void finishCallback() throws Exception {
            state = Callable.State.COMPLETED;
        }

        @Override
        public final State getState() {
            return state;
        }

        @Override
        public final void cancel() {
            state = State.COMPLETED;
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
            // The subscription comes from doOnSubscribe on the reactivex path. Cancelling it stops
            // upstream emission for that subscriber and runs finishSubscription.
            if (subscription != null) {
                subscription.cancel();
                subscription = null;
            }
        }

        @Override
        public final Flowable<T> reactivex() {
            // As in SingleTask, the state is checked when the Flowable is handed out and changes
            // only once it is subscribed.
            checkStateNotRunning(state);
            return flowable
                    .doOnSubscribe(FlowableTask.this::onSubscribed)
                    .doFinally(FlowableTask.this::finishSubscription);
        }
    }
}
