package com.solraria.kaas.library;

/**
 * Receives the outcome of a job started with {@link Callable#async(Callback)}.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
