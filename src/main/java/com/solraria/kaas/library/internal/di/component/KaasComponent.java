/*
 * Dagger component contract over AppModule that exposes the BLE client, the REST API and the
 * authentication flag, and injects KAAS; DaggerKaasComponent implements it.
 */
package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.di.module.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface KaasComponent {

	KaasBleClient kaasBleClient();

	boolean isUserAuthenticationEnabled();

	RestApi restApi();

	void inject(KAAS kaas);
}
