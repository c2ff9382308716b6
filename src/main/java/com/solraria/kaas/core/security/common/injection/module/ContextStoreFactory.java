package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextStoreFactory implements Factory {
	private final SecurityModule module;

	private ContextStoreFactory(SecurityModule module) {
		this.module = module;
	}

	public static ContextStoreFactory create(SecurityModule component) {
		return new ContextStoreFactory(component);
	}

	@Override
	public final Object get() {
		// If the module returns null, this throws a NullPointerException instead of handing null
		// to the service.
		return Preconditions.checkNotNull(this.module.provideContextStore(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
