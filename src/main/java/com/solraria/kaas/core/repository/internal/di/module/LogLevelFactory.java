/*
 * Supplies the HttpLogLevel passed to RepositoryModule's constructor, reading it from the module
 * on every get() call.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.HttpLogLevel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogLevelFactory implements Factory<HttpLogLevel> {
    private final RepositoryModule module;

    private LogLevelFactory(RepositoryModule module) {
        this.module = module;
    }

    public static LogLevelFactory create(RepositoryModule module) {
        return new LogLevelFactory(module);
    }

    @Override
    public final HttpLogLevel get()
    {
        // A module constructed with a null log level fails here with NullPointerException instead
        // of passing null on.
        return Preconditions.checkNotNull(this.module.logLevel(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
