/*
 * Holds one process-wide RepositoryComponent in a static field. initialize() builds it through
 * ComponentFactoryImpl from the given settings, and getComponent() hands it out, so initialize()
 * must run first because the field stays null until then.
 */
package com.solraria.kaas.core.repository.internal.di;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.component.ComponentFactoryImpl;
import com.solraria.kaas.core.repository.internal.di.component.RepositoryComponent;

public final class RepositoryComponentHolder {

    private static RepositoryComponent component;

    // Creates a factory on class load; the instance is not kept.
    static {
        new ComponentFactoryImpl();
    }

    public static RepositoryComponent getComponent() {
        return component;
    }

    public static void initialize(Context context, HttpLogLevel logLevel,
                                  int retryNumber,
                                  Throwable[] throwable,
                                  long callTimeoutMillis,
                                  CertificatePinner certificatePinner) {

        // Each call builds a new component and replaces the stored one, so anyone who kept the
        // previous component keeps its separate instances.
        component = new ComponentFactoryImpl().create(context, logLevel, retryNumber, throwable,
                callTimeoutMillis, certificatePinner);
    }
}
