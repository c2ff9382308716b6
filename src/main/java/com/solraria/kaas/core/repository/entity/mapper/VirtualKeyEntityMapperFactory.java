/*
 * Dagger factory that returns one shared instance from create(). Each get() builds a new row
 * mapper, and no mapper is kept here.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class VirtualKeyEntityMapperFactory implements Factory<VirtualKeyEntityMapper> {
    private static final VirtualKeyEntityMapperFactory INSTANCE = new VirtualKeyEntityMapperFactory();

    public static VirtualKeyEntityMapperFactory create() {
        return INSTANCE;
    }

    @Override
    public VirtualKeyEntityMapper get() {
        return new VirtualKeyEntityMapper();
    }
}
