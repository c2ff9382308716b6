/*
 * Wires the security object graph by hand: the constructor wraps each module-backed factory in
 * DoubleCheck, so each provider creates one object lazily and then caches it, and inject reads
 * from those providers to fill a KeyStoreSecurityProvider's fields. The Builder requires a
 * SecurityModule, and SecurityComponentFactory reaches the Builder through its package-private
 * byte constructor. Singletons are scoped to this component object, so components from separate
 * init calls hold separate CoreHelper, vault and store instances.
 */
package com.solraria.kaas.core.security.common.injection.component;

import com.solraria.kaas.core.security.common.injection.module.LegacyStoreFactory;
import com.solraria.kaas.core.security.common.injection.module.CoreHelperFactory;
import com.solraria.kaas.core.security.common.injection.module.TlsSessionHandlerFactory;
import com.solraria.kaas.core.security.common.injection.module.DesfireSessionFactory;
import com.solraria.kaas.core.security.common.injection.module.KeyVaultFactory;
import com.solraria.kaas.core.security.common.injection.module.SecureStoreFactory;
import com.solraria.kaas.core.security.common.injection.module.SecurityModule;
import com.solraria.kaas.core.security.common.injection.module.KeyStoreClientFactory;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.internal.SecureKeyRepository;
import com.solraria.kaas.core.security.internal.storage.StoreMigratorFactory;
import com.solraria.kaas.core.security.internal.storage.LegacyStore;
import com.solraria.kaas.core.security.internal.storage.PreferencesStore;
import com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider;
import com.solraria.kaas.core.security.provider.KeyStoreSecurityProviderMembersInjector;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.session.desfire.DesfireSession;
import com.solraria.kaas.core.security.storage.vault.KeyVault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSecurityComponent implements SecurityComponent {
	private final SecurityModule module;
	/**
	 * These providers are assigned only in the constructor; each is a DoubleCheck wrapper, so the
	 * first get() calls the module method and later calls return the cached object.
	 */
	private Provider<CoreHelper> coreHelperProvider;
	private Provider<TlsSessionHandler> tlsSessionHandlerProvider;
	private Provider<DesfireSession> desfireSessionProvider;
	private Provider<KeyVault> keyVaultProvider;
	private Provider<PreferencesStore> secureStoreProvider;
	private Provider<LegacyStore> legacyStoreProvider;

	// package-private entry point used by the builder
	DaggerSecurityComponent(SecurityModule securityModule, byte unused) {
		// The byte argument is ignored; it only gives this constructor a signature distinct from
		// the private one it delegates to.
		this(securityModule);
	}

	/**
	 * Only builds providers: no module method runs here, because DoubleCheck defers each factory's
	 * get() until first use.
	 */
	private DaggerSecurityComponent(SecurityModule securityModule) {
		this.module = securityModule;
		// CoreHelper must be wired first because the two session factories take its
		// provider. Moving it later would pass them null.
		this.coreHelperProvider = DoubleCheck.provider(CoreHelperFactory.create(this.module));
		this.tlsSessionHandlerProvider = DoubleCheck.provider(TlsSessionHandlerFactory.create(this.module, this.coreHelperProvider));
		this.desfireSessionProvider = DoubleCheck.provider(DesfireSessionFactory.create(this.module, this.coreHelperProvider));
		// The vault and both stores take no provider arguments, so their order after CoreHelper
		// does not matter.
		this.keyVaultProvider = DoubleCheck.provider(KeyVaultFactory.create(this.module));
		// DoubleCheck makes the secure store one instance, shared by the repository and the store
		// factory below.
		this.secureStoreProvider = DoubleCheck.provider(SecureStoreFactory.create(this.module));
		this.legacyStoreProvider = DoubleCheck.provider(LegacyStoreFactory.create(this.module));
	}

	@Override
	public final void inject(KeyStoreSecurityProvider provider) {
		// The first inject is what creates the TLS handler and, through its factory's get(), the
		// shared CoreHelper; later injects reuse both.
		KeyStoreSecurityProviderMembersInjector.injectTlsSessionHandler(provider, this.tlsSessionHandlerProvider.get());
		KeyStoreSecurityProviderMembersInjector.injectDesfireSession(provider, this.desfireSessionProvider.get());
		// A new SecureKeyRepository is built on every inject. Only its arguments are shared
		// singletons.
		KeyStoreSecurityProviderMembersInjector.injectKeyStoreClient(provider, KeyStoreClientFactory.provideSharedCommand(this.module, new SecureKeyRepository(this.keyVaultProvider.get(), this.secureStoreProvider.get(), this.coreHelperProvider.get())));
		// The security backend field receives the same CoreHelper instance that the TLS handler
		// was built with, because both come from the one DoubleCheck provider.
		KeyStoreSecurityProviderMembersInjector.injectSecurityBackend(provider, this.coreHelperProvider.get());
		// The migrator is created anew on each inject but reads from the single LegacyStore and
		// the same PreferencesStore that the repository uses.
		KeyStoreSecurityProviderMembersInjector.injectStoreMigrator(provider, StoreMigratorFactory.create(this.legacyStoreProvider.get(), this.secureStoreProvider.get()));
	}

	/**
	 * Collects the one required module; build() fails if securityModule was never set.
	 */
	public static final class Builder {
		private SecurityModule securityModule;

		// package-private entry point used by the component factory
		Builder(byte unused) {
			// The ignored byte only separates this constructor from the private no-argument one.
			this();
		}

		private Builder() {
		}

		public final Builder securityModule(SecurityModule module) {
			// checkNotNull rejects a null module when it is set, so the null check in build only
			// fires when this setter was never called.
			this.securityModule = Preconditions.checkNotNull(module);
			return this;
		}

		public final SecurityComponent build() {
			// checkBuilderRequirement throws when the module is null; the surrounding if just
			// skips the call in the normal case.
			if (this.securityModule == null) {
				Preconditions.checkBuilderRequirement(this.securityModule, SecurityModule.class);
			}
			return new DaggerSecurityComponent(this.securityModule, (byte) 0);
		}
	}
}
