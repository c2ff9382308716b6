/*
 * Exposes SecurityModule.provideId as a Factory for the KeyVault; each get() asks the module again
 * and turns a null result into a NullPointerException with a fixed message.
 */
package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KeyVaultFactory implements Factory {

	private final SecurityModule module;

	private KeyVaultFactory(SecurityModule component) {
		this.module = component;
	}

	public static KeyVaultFactory create(SecurityModule component) {
		return new KeyVaultFactory(component);
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideId(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
