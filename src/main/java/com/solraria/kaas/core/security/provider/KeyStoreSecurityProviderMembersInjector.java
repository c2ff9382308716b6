/*
 * Fills KeyStoreSecurityProvider's five injected fields from javax.inject Providers. injectMembers
 * casts the given object to KeyStoreSecurityProvider, calls get on each provider in turn, and
 * assigns each result through one static setter per field. The setters write the package-visible
 * fields directly, which is why this class sits in the same package. Every injectMembers call asks
 * each provider again, so whether instances are shared between targets depends on the providers.
 */
package com.solraria.kaas.core.security.provider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements the raw MembersInjector type, so injectMembers accepts any Object.
 */
public final class KeyStoreSecurityProviderMembersInjector
        implements MembersInjector {
    private Provider<com.solraria.kaas.core.security.provider.tls.TlsSessionHandler> tlsSessionHandlerProvider;

    private Provider<com.solraria.kaas.core.security.session.desfire.DesfireSession> desfireSessionProvider;

    private Provider<KeyStoreClient> keyStoreClientProvider;

    private Provider<com.solraria.kaas.core.security.core.CoreHelper> securityBackendProvider;

    private Provider<com.solraria.kaas.core.security.internal.storage.StoreMigrator> storeMigratorProvider;

    /**
     * Holds the providers; none is called until injectMembers runs.
     */
    public KeyStoreSecurityProviderMembersInjector(Provider<com.solraria.kaas.core.security.provider.tls.TlsSessionHandler> tlsSessionHandlerProvider, Provider<com.solraria.kaas.core.security.session.desfire.DesfireSession> desfireSessionProvider, Provider<KeyStoreClient> keyStoreClientProvider, Provider<com.solraria.kaas.core.security.core.CoreHelper> securityBackendProvider, Provider<com.solraria.kaas.core.security.internal.storage.StoreMigrator> storeMigratorProvider) {
        this.tlsSessionHandlerProvider = tlsSessionHandlerProvider;
        this.desfireSessionProvider = desfireSessionProvider;
        this.keyStoreClientProvider = keyStoreClientProvider;
        this.securityBackendProvider = securityBackendProvider;
        this.storeMigratorProvider = storeMigratorProvider;
    }

    @Override
    public final void injectMembers(Object instance) {
        // Any object other than a KeyStoreSecurityProvider fails here with ClassCastException. A
        // null instance passes the cast and then fails with NullPointerException at the first
        // assignment, after tlsSessionHandlerProvider.get has already run.
        com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider target = (com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider) instance;
        injectTlsSessionHandler(target, this.tlsSessionHandlerProvider.get());
        injectDesfireSession(target, this.desfireSessionProvider.get());
        injectKeyStoreClient(target, this.keyStoreClientProvider.get());
        injectSecurityBackend(target, this.securityBackendProvider.get());
        injectStoreMigrator(target, this.storeMigratorProvider.get());
    }

    /**
     * Each setter assigns one field with no null check, so a provider that returns null leaves
     * that field null.
     */
    public static void injectTlsSessionHandler(com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider instance, com.solraria.kaas.core.security.provider.tls.TlsSessionHandler tlsSessionHandler) {
        instance.tlsSessionHandler = tlsSessionHandler;
    }

    public static void injectDesfireSession(com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider instance, com.solraria.kaas.core.security.session.desfire.DesfireSession desfireSession) {
        instance.desfireSession = desfireSession;
    }

    public static void injectKeyStoreClient(com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider instance, KeyStoreClient keyStoreClient) {
        instance.keyStoreClient = keyStoreClient;
    }

    public static void injectSecurityBackend(com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider instance, com.solraria.kaas.core.security.core.CoreHelper securityBackend) {
        instance.securityBackend = securityBackend;
    }

    public static void injectStoreMigrator(com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider instance, com.solraria.kaas.core.security.internal.storage.StoreMigrator storeMigrator) {
        instance.storeMigrator = storeMigrator;
    }
}
