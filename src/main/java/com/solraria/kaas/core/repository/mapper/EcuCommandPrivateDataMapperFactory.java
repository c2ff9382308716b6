/*
 * Hands out EcuCommandPrivateDataMapper instances through Dagger's Factory interface, with one
 * shared factory object.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Factory for {@link EcuCommandPrivateDataMapper}.
 *
 * @see EcuCommandPrivateDataMapper
 */
public final class EcuCommandPrivateDataMapperFactory implements Factory<EcuCommandPrivateDataMapper> {
    public static EcuCommandPrivateDataMapperFactory create() {
        return EcuCommandPrivateDataMapperFactory.InstanceHolder.INSTANCE;
    }

    @Override
    public final EcuCommandPrivateDataMapper get() {
        // Each call builds a new mapper; the factory keeps no reference to it.
        return new EcuCommandPrivateDataMapper();
    }

    static final class InstanceHolder {
        /**
         * Created on the first create() call, when the JVM initializes this holder class once and
         * without explicit locking.
         */
        private static final EcuCommandPrivateDataMapperFactory INSTANCE = new EcuCommandPrivateDataMapperFactory();

        private InstanceHolder() {
        }
    }
}
