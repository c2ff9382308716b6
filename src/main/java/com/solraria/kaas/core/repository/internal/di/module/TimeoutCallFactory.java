/*
 * Supplies the module's call timeout as a boxed Long, calling RepositoryModule.timeoutCall() on
 * every get().
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class TimeoutCallFactory implements Factory<Long> {
    private final RepositoryModule module;

    private TimeoutCallFactory(RepositoryModule module) {
        this.module = module;
    }

    public static TimeoutCallFactory create(RepositoryModule module) {
        return new TimeoutCallFactory(module);
    }

    @Override
    public final Long get()
    {
        // A primitive long is autoboxed here, so the result cannot be null and needs no null
        // check.
        return this.module.timeoutCall();
    }
}
