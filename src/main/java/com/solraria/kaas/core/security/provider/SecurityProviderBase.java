package com.solraria.kaas.core.security.provider;

import com.solraria.kaas.core.security.SecurityController;

/**
 * Base implementation of the main interface for the security module.
 * <p>
 * Its constructor is package-private, so it cannot be extended outside this package.
 */
public abstract class SecurityProviderBase implements SecurityController {
    SecurityProviderBase() {}
}
