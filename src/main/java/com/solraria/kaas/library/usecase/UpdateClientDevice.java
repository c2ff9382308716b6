/*
 * Sends a client-device update built from only the client device id in Params, and returns the
 * repository's Single unchanged.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;

import io.reactivex.Single;

import javax.inject.Inject;

public class UpdateClientDevice extends UseCase {

	/**
	 * Set by field injection after the constructor runs, so buildSingle must not be called on an
	 * instance that has not been injected.
	 */
	@Inject
	ClientDeviceRepository clientDeviceRepository;


	@Override
	protected final Single buildSingle(Object o) {
		UpdateClientDevice.Params params = (UpdateClientDevice.Params) o;
		// Only the id goes into the builder, so no other field of the request is set here.
		UpdateClientDeviceJsonRequest request = new UpdateClientDeviceJsonRequest.Builder(params.clientDeviceId).build();
		return clientDeviceRepository.updateClientDevice(request);
	}

	@Inject
	UpdateClientDevice(JobExecutor executor, KaasInstance
			kaasInstance) {
		super(executor);
	}

	@Override
	protected final String getName() {
		return "UpdateClientDevice";
	}

	public static final class Params {
		private final String clientDeviceId;

		public static UpdateClientDevice.Params create(String clientDeviceId) {
			return new UpdateClientDevice.Params(clientDeviceId);
		}

		private Params(String clientDeviceId) {
			this.clientDeviceId = clientDeviceId;
		}
	}
}
