/*
 * Supplies a KeyStoreClient by passing a SecureKeyRepository through
 * SecurityModule.provideSharedCommand, which returns the same object. The component uses the
 * static method with a repository it has already built; the instance get() instead pulls a
 * repository from the stored provider on each call. Both paths throw NullPointerException on a
 * null result.
 */
package com.solraria.kaas.core.security.common.injection.module;

import com.solraria.kaas.core.security.internal.SecureKeyRepository;
import com.solraria.kaas.core.security.provider.KeyStoreClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KeyStoreClientFactory implements Factory {
	private SecurityModule module;
	private Provider<SecureKeyRepository> commandProvider;

	public KeyStoreClientFactory(SecurityModule module, Provider<SecureKeyRepository> commandProvider) {
		this.module = module;
		this.commandProvider = commandProvider;
	}

	public static KeyStoreClient provideSharedCommand(SecurityModule module, SecureKeyRepository command) {
		return Preconditions.checkNotNull(module.provideSharedCommand(command), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideSharedCommand(commandProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
}
