/*
 * Exposes SecurityModule.provideSecureStore as a Factory; any exception that method throws,
 * including checked ones it passes through undeclared, leaves get() unchanged, and a null result
 * raises NullPointerException.
 */
package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureStoreFactory implements Factory {
	private final SecurityModule module;

	private SecureStoreFactory(SecurityModule component) {
		this.module = component;
	}

	public static SecureStoreFactory create(SecurityModule component) {
		return new SecureStoreFactory(component);
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideSecureStore(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
