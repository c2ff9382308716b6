/*
 * Dagger factory that hands out one shared instance from create() and builds a fresh list mapper,
 * which needs no dependencies, on every get() call.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class VirtualKeyEntityListMapperFactory implements Factory<VirtualKeyEntityListMapper> {
    private static final VirtualKeyEntityListMapperFactory INSTANCE = new VirtualKeyEntityListMapperFactory();

    public static VirtualKeyEntityListMapperFactory create() {
        return INSTANCE;
    }

    @Override
    public VirtualKeyEntityListMapper get() {
        return new VirtualKeyEntityListMapper();
    }
}
