package com.solraria.kaas.core.security.common.injection.component;

import com.solraria.kaas.core.security.common.injection.module.SecurityModule;
import com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
		modules = {SecurityModule.class}
)
public interface SecurityComponent {
	// Fills the provider's TLS session handler, DESFire session, key store client, core helper and
	// store migrator.
	void inject(KeyStoreSecurityProvider provider);
}
