/*
 * Exposes SecurityModule.provideLegacyStore as a Factory; each get() returns a new LegacyStore
 * from the module, and the component's DoubleCheck wrapper is what makes it a single instance.
 */
package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LegacyStoreFactory implements Factory {
	private final SecurityModule module;

	private LegacyStoreFactory(SecurityModule module) {
		this.module = module;
	}

	public static LegacyStoreFactory create(SecurityModule component) {
		return new LegacyStoreFactory(component);
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideLegacyStore(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
