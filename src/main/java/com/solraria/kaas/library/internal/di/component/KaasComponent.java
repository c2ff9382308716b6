package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.di.module.KaasModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {KaasModule.class})
public interface KaasComponent {

	KaasBleClient bleClient();

	boolean isReady();

	RestApi restApi();

	void inject(KAAS kaas);
}
