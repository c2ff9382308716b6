/*
 * Implements ComponentFactory by packing all six arguments into one RepositoryModule and building
 * a DaggerRepositoryComponent from it, so every create() call returns a new component with its own
 * instances.
 */
package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

public final class ComponentFactoryImpl implements ComponentFactory {
    @Override
    public final RepositoryComponent create(Context context, HttpLogLevel logLevel,
                                            int retryNumber,
                                            Throwable[] throwable,
                                            long callTimeoutMillis,
                                            CertificatePinner certificatePinner) {

        // The byte argument only selects the Builder's package-visible constructor and is ignored,
        // and module() cannot see null here because the module is created on this line.
        return new DaggerRepositoryComponent.Builder((byte) 0)
                .module(new RepositoryModule(context, logLevel, retryNumber, throwable,
                                callTimeoutMillis, certificatePinner))
                .build();
    }
}
