/*
 * Supplies the CertificatePinner that RepositoryModule received in its constructor, asking the
 * module again on each get() call and refusing a null result.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CertificatePinnerFactory implements Factory<CertificatePinner> {
    private final RepositoryModule module;

    private CertificatePinnerFactory(RepositoryModule module) {
        this.module = module;
    }

    public static CertificatePinnerFactory create(RepositoryModule module) {
        return new CertificatePinnerFactory(module);
    }

    @Override
    public final CertificatePinner get()
    {
        // A module built with a null pinner fails here with NullPointerException, so the problem
        // surfaces when the pinner is injected rather than when it is used.
        return Preconditions.checkNotNull(this.module.certificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
