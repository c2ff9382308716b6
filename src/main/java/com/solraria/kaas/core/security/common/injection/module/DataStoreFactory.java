package com.solraria.kaas.core.security.common.injection.module;

import com.solraria.kaas.core.security.core.CoreHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataStoreFactory implements Factory {
	private final SecurityModule module;
	private final Provider<CoreHelper> coreHelperProvider;

	private DataStoreFactory(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		this.module = component;
		this.coreHelperProvider = coreHelperProvider;
	}

	public static DataStoreFactory create(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		return new DataStoreFactory(component, coreHelperProvider);
	}

	@Override
	public final Object get() {
		// Asks the CoreHelper provider on every call. The component wraps that provider in
		// DoubleCheck, so the same helper arrives each time.
		return Preconditions.checkNotNull(this.module.provideDataStore(coreHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
}
