package com.solraria.kaas.core.security.service.store;

import com.solraria.kaas.core.security.internal.storage.PlainSecurityStore;

/**
 * Runtime class lookup that the obfuscator put where class names were. Its encrypted name table
 * is not in the sources, so no name is decoded: the index picks the class from the table of the
 * classes looked up this way (SecurityModule's fallback store only).
 */
public final class ClassResolver {

    private static final Class<?>[] CLASSES = {PlainSecurityStore.class};

    private ClassResolver() {
    }

    public static Object resolve(int index, int length, char key) {
        return CLASSES[index];
    }
}
