package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * A factory for creating EcuMessageMapper objects.
 */
public final class EcuMessageMapperFactory implements Factory<EcuMessageMapper> {

  /**
   * Lazily holds the single factory instance.
   */
  static final class Holder {
    /**
     * Built on the first create() call, when Holder is first loaded; class initialization makes
     * this thread-safe.
     */
    private static final EcuMessageMapperFactory INSTANCE = new EcuMessageMapperFactory();

    private Holder() {
    }
  }

  @Override
  public EcuMessageMapper get() {
    return new EcuMessageMapper();
  }

  public static EcuMessageMapperFactory create() {
    return Holder.INSTANCE;
  }
}
