/*
 * Adapts SecurityModule.provideCoreHelper to a Factory; get() calls the module every time and
 * throws NullPointerException on a null result, so caching comes only from the component's
 * DoubleCheck wrapper.
 */
package com.solraria.kaas.core.security.common.injection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreHelperFactory implements Factory {
	private final SecurityModule module;

	private CoreHelperFactory(SecurityModule module) {
		this.module = module;
	}

	public static CoreHelperFactory create(SecurityModule component) {
		return new CoreHelperFactory(component);
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideCoreHelper(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
