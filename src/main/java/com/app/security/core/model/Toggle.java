/*
 * Singleton holder of one boolean flag, fixed when constructed.
 */
package com.app.security.core.model;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class Toggle {
    private boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The injector uses this constructor, which sets nothing, so injected instances start with
     * enabled false.
     */
    @Inject
    public Toggle() {
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
