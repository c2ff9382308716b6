package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * A factory for creating VirtualKeyMapper objects.
 */
public final class VirtualKeyMapperFactory implements Factory<VirtualKeyMapper> {

  /**
   * Lazily holds the single factory instance.
   */
  static final class Holder {
    /**
     * Built on the first create() call, when Holder is first loaded; class initialization makes
     * this thread-safe.
     */
    private static final VirtualKeyMapperFactory INSTANCE = new VirtualKeyMapperFactory();

    private Holder() {
    }
  }

  @Override
  public VirtualKeyMapper get() {
    return new VirtualKeyMapper();
  }

  public static VirtualKeyMapperFactory create() {
    return Holder.INSTANCE;
  }
}
