/*
 * Dagger factory for the DESFire session service: get fetches a CoreHelper from its provider,
 * passes it to the module's provideDesfireSession, and turns a null result into a
 * NullPointerException. Instances come only from create, because the constructor is private.
 */
package com.solraria.kaas.core.security.common.injection.module;

import com.solraria.kaas.core.security.core.CoreHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DesfireSessionFactory implements Factory {
	private final SecurityModule module;
	/**
	 * Source of the helper handed to the module on each get call.
	 */
	private final Provider<CoreHelper> coreHelperProvider;

	private DesfireSessionFactory(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		this.module = component;
		this.coreHelperProvider = coreHelperProvider;
	}

	public static DesfireSessionFactory create(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		return new DesfireSessionFactory(component, coreHelperProvider);
	}

	@Override
	public final Object get() {
		// Asks the CoreHelper provider on every call. The component's DoubleCheck wrapper makes
		// this the same helper each time.
		return Preconditions.checkNotNull(this.module.provideDesfireSession(coreHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
}
