package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

public interface ComponentFactory {
    /**
     * Arguments are passed on to RepositoryModule in this order. The retry number is an int, the
     * call timeout a long.
     */
    RepositoryComponent create(Context context, HttpLogLevel logLevel, int retryNumber,
                               Throwable[] throwable, long callTimeoutMillis,
                               CertificatePinner certificatePinner);
}
