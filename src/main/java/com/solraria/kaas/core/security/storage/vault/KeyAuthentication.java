/*
 * Two protection levels for vault key pairs, each tied to the keystore alias its pair is stored
 * under; matches compares two levels by identity.
 */
package com.solraria.kaas.core.security.storage.vault;

public enum KeyAuthentication {

    NO_AUTHENTICATION("tee-protected"),
    OS_AUTHENTICATION("tee-user-protected");

    private String alias;
    KeyAuthentication(final String alias) {
        this.alias = alias;
    }

    public final String getAlias() {
        return this.alias;
    }

    public static boolean matches(final KeyAuthentication ka1, final KeyAuthentication ka2) {
        return ka1 == ka2;
    }
}
