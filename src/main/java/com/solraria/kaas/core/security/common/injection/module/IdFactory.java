package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IdFactory implements Factory {

	private final SecurityModule module;

	private IdFactory(SecurityModule component) {
		this.module = component;
	}

	public static IdFactory create(SecurityModule component) {
		return new IdFactory(component);
	}

	@Override
	public final Object get() {
		// Every call repeats the version check in provideId. The DoubleCheck wrapper limits it to
		// one run.
		return Preconditions.checkNotNull(this.module.provideId(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
