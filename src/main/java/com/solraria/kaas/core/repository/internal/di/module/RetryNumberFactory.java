/*
 * Supplies the module's retry count as a boxed Integer, calling RepositoryModule.retryNumber() on
 * every get().
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class RetryNumberFactory implements Factory<Integer> {
    private final RepositoryModule module;

    private RetryNumberFactory(RepositoryModule module) {
        this.module = module;
    }

    public static RetryNumberFactory create(RepositoryModule module) {
        return new RetryNumberFactory(module);
    }

    @Override
    public final Integer get()
    {
        // No null check is needed because the module returns a primitive int, which autoboxing can
        // never turn into null.
        return this.module.retryNumber();
    }
}
