/*
 * Reply to a key revocation; only the revoked flag is exposed, and id has no getter.
 */
package com.solraria.kaas.core.repository.net.response;

/**
 * {"id":"…","revoked":bool}.
 */
public class RevokeVirtualKeyJsonResponse {

    private String id;
    private boolean revoked;

    public boolean isRevoked() {
        return revoked;
    }
}
