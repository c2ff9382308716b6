package com.solraria.kaas.core.security.common.injection.component;

import com.solraria.kaas.core.security.common.injection.module.ContextStoreFactory;
import com.solraria.kaas.core.security.common.injection.module.CoreHelperFactory;
import com.solraria.kaas.core.security.common.injection.module.DataStoreFactory;
import com.solraria.kaas.core.security.common.injection.module.EncoderFactory;
import com.solraria.kaas.core.security.common.injection.module.IdFactory;
import com.solraria.kaas.core.security.common.injection.module.SecureStoreFactory;
import com.solraria.kaas.core.security.common.injection.module.SecurityModule;
import com.solraria.kaas.core.security.common.injection.module.SharedCommandFactory;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.internal.SecureKeyRepository;
import com.solraria.kaas.core.security.internal.storage.EcuSessionControllerFactory;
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

/**
 * Builds the provider graph once per instance. Every scoped service lives exactly as long as this
 * component.
 */
public final class DaggerSecurityComponent implements SecurityComponent {
	private final SecurityModule module;
	private Provider<CoreHelper> coreHelperProvider;
	private Provider<TlsSessionHandler> dataStoreProvider;
	private Provider<DesfireSession> encoderProvider;
	private Provider<KeyVault> idProvider;
	private Provider<PreferencesStore> secureStoreProvider;
	private Provider<LegacyStore> contextStoreProvider;

	// package-private entry point used by the builder
	DaggerSecurityComponent(SecurityModule securityModule, byte unused) {
		this(securityModule);
	}

	private DaggerSecurityComponent(SecurityModule securityModule) {
		this.module = securityModule;
		// CoreHelper must be wired first because the data store and encoder factories take its
		// provider. Moving it later would pass them null.
		this.coreHelperProvider = DoubleCheck.provider(CoreHelperFactory.create(this.module));
		this.dataStoreProvider = DoubleCheck.provider(DataStoreFactory.create(this.module, this.coreHelperProvider));
		this.encoderProvider = DoubleCheck.provider(EncoderFactory.create(this.module, this.coreHelperProvider));
		this.idProvider = DoubleCheck.provider(IdFactory.create(this.module));
		// DoubleCheck makes the secure store one instance, shared by the command and the store
		// factory below.
		this.secureStoreProvider = DoubleCheck.provider(SecureStoreFactory.create(this.module));
		this.contextStoreProvider = DoubleCheck.provider(ContextStoreFactory.create(this.module));
	}

	@Override
	public final void inject(KeyStoreSecurityProvider command) {
		// Services are created lazily on the first inject. Their constructor failures, including
		// secure store creation, surface from this method.
		KeyStoreSecurityProviderMembersInjector.injectTlsSessionHandler(command, this.dataStoreProvider.get());
		KeyStoreSecurityProviderMembersInjector.injectDesfireSession(command, this.encoderProvider.get());
		// A new SecureKeyRepository is built on every inject. Only its arguments are shared
		// singletons.
		KeyStoreSecurityProviderMembersInjector.injectKeyStoreClient(command, SharedCommandFactory.provideSharedCommand(this.module, new SecureKeyRepository(this.idProvider.get(), this.secureStoreProvider.get(), this.coreHelperProvider.get())));
		KeyStoreSecurityProviderMembersInjector.injectSecurityBackend(command, this.coreHelperProvider.get());
		KeyStoreSecurityProviderMembersInjector.injectConnectionManager(command, EcuSessionControllerFactory.create(this.contextStoreProvider.get(), this.secureStoreProvider.get()));
	}

	public static final class Builder {
		private SecurityModule securityModule;

		// package-private entry point used by the component factory
		Builder(byte unused) {
			this();
		}

		private Builder() {
		}

		public final Builder securityModule(SecurityModule module) {
			// Rejects a null module here rather than at build.
			this.securityModule = Preconditions.checkNotNull(module);
			return this;
		}

		public final SecurityComponent build() {
			// checkBuilderRequirement throws when no module was set, so build never returns a
			// component without one.
			if (this.securityModule == null) {
				Preconditions.checkBuilderRequirement(this.securityModule, SecurityModule.class);
			}
			return new DaggerSecurityComponent(this.securityModule, (byte) 0);
		}
	}
}
