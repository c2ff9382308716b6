/*
 * Dagger factory whose single shared instance comes from create(), while each get() builds a new
 * EntityMapper.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import dagger.internal.Factory;

public final class EntityMapperFactory implements Factory<EntityMapper> {
    private static final EntityMapperFactory INSTANCE = new EntityMapperFactory();

    public static EntityMapperFactory create() {
        return INSTANCE;
    }

    @Override
    public EntityMapper get() {
        return new EntityMapper();
    }
}
