/*
 * Adapts SecurityModule.provideTlsSessionHandler to a Factory that takes its CoreHelper from
 * another provider. Each get() resolves the CoreHelper first and then asks the module for a new
 * handler. When the component passes in its DoubleCheck CoreHelper provider, every handler built
 * this way shares one CoreHelper.
 */
package com.solraria.kaas.core.security.common.injection.module;

import com.solraria.kaas.core.security.core.CoreHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TlsSessionHandlerFactory implements Factory {
	private final SecurityModule module;
	private final Provider<CoreHelper> coreHelperProvider;

	private TlsSessionHandlerFactory(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		this.module = component;
		this.coreHelperProvider = coreHelperProvider;
	}

	public static TlsSessionHandlerFactory create(SecurityModule component, Provider<CoreHelper> coreHelperProvider) {
		return new TlsSessionHandlerFactory(component, coreHelperProvider);
	}

	@Override
	public final Object get() {
		return Preconditions.checkNotNull(this.module.provideTlsSessionHandler(coreHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}
}
