package com.solraria.kaas.core.security.service.store;

import com.solraria.kaas.core.security.internal.storage.PlainSecurityStore;

/**
 * Resolves a class at run time: {@code index} picks the class from {@link #CLASSES}
 * (SecurityModule's fallback store only); {@code length} and {@code key} are not used.
 */
public final class ClassResolver {

    private static final Class<?>[] CLASSES = {PlainSecurityStore.class};

    private ClassResolver() {
    }

    public static Object resolve(int index, int length, char key) {
        return CLASSES[index];
    }
}
