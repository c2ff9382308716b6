package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

public interface ComponentFactory {
    /**
     * Arguments are passed on to RepositoryModule in this order. The write timeout is an int, the
     * connection timeout a long.
     */
    RepositoryComponent create(Context context, HttpLogLevel logLevel, int writeTimeoutMillis,
                               Throwable[] throwable, long connectionTimeoutMillis,
                               CertificatePinner certificatePinner);
}
