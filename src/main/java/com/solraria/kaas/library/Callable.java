package com.solraria.kaas.library;

/**
 * A job returned by every KAAS method: run it blocking with sync(), with a callback with async(), or
 * take its Rx stream with reactivex(). A running job may be cancelled.
 */
public interface Callable<T, R> {

    T sync() throws Throwable;

    void async(Callback<T> callback);

    R reactivex();

    State getState();

    void cancel();

    enum State {
        PENDING,
        RUNNING,
        COMPLETED
    }
}
