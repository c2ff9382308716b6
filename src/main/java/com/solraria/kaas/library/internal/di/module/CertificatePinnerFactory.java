/*
 * Supplies the CertificatePinner binding by calling AppModule.provideCertificatePinner on each
 * get(), with no caching in this class.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CertificatePinnerFactory implements Factory<CertificatePinner> {
  private final AppModule module;

  private CertificatePinnerFactory(AppModule module) {

    this.module = module;
  }

  @Override
  public CertificatePinner get() {
    // The binding is not @Nullable, so a null from the module turns into a NullPointerException
    // carrying this message.
    return Preconditions.checkNotNull(
        module.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CertificatePinnerFactory create(AppModule module) {
    return new CertificatePinnerFactory(module);
  }
}
