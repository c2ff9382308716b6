/*
 * Streams vehicle data changes over BLE for the selected virtual key while the SDK session is
 * open. buildFlowable checks SESSION_OPEN, turns the selected key into a one-item Flowable and
 * flatMaps it into openDataStream. That method gets the key's BLE connection and returns the
 * observation stream of the controller matching the key's module type. The request travels in
 * Params.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Flowable;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

public class VehicleDataChanged extends UseCase {

	private final KaasPreferences sessionStore;
	private final KaasBleClient bleClient;
	private final SelectedVirtualKeySource virtualKeySource;
	private final VehicleDataController rabbitDataController;
	private final VehicleDataController mouseDataController;

	@Override
	public final Flowable buildFlowable(Object o) {
		VehicleDataChanged.Params params = (VehicleDataChanged.Params) o;
		// Evaluated when buildFlowable is called, not on subscription, so closing the session
		// later does not stop a stream that was already built.
		if (!sessionStore.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
			return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
		}
		// toFlowable lets the single selected key feed flatMap, whose output is every item of the
		// chosen controller's stream rather than one value.
		return virtualKeySource.getSelectedVirtualKey().toFlowable()
				.flatMap((VirtualKeyPrivate virtualKey) -> openDataStream(
						bleClient,
						Arrays.asList(
								rabbitDataController,
								mouseDataController
						), params.synthesisChangedRequest, virtualKey
				));
	}

	@Inject
	VehicleDataChanged(
			JobExecutor executor,
			KaasInstance kaasInstance,
			KaasPreferences sessionStore,
			KaasBleClient bleClient,
			SelectedVirtualKeySource virtualKeySource,
			@Named("RabbitVehicleDataController") VehicleDataController rabbitDataController,
			@Named("MouseVehicleDataController") VehicleDataController mouseDataController) {
		super(executor);
		this.sessionStore = sessionStore;
		this.bleClient = bleClient;
		this.virtualKeySource = virtualKeySource;
		this.rabbitDataController = rabbitDataController;
		this.mouseDataController = mouseDataController;
	}

	@Override
	protected final String getName() {
		return "VehicleDataChanged";
	}

	private static Publisher openDataStream(
			final KaasBleClient bleClient,
			final List<VehicleDataController> implementations,
			final SynthesisChangedRequest synthesisChangedRequest,
			final VirtualKeyPrivate virtualKey) throws Exception {
		// The device is looked up by the key's Bluetooth name each time a key is emitted, so the
		// stream is bound to the connection present at that moment.
		final KaasBleConnection bleConnection = bleClient.getKaasDevice(virtualKey.getBluetoothName
				()).getKaasBleConnection();
		// Uses the controller matching the module type of the shared device
		for (VehicleDataController implementation : implementations) {
			// For a RABBIT key the first entry matches, and for MOUSE the second. A type such as
			// RCK matches neither and falls through to the error Flowable.
			if (implementation instanceof RabbitVehicleDataController
					&& virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
				return implementation.observeVehicleData(bleConnection,
						synthesisChangedRequest);
			} else if (implementation instanceof MouseVehicleDataController
					&& virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
				return implementation.observeVehicleData(bleConnection,
						synthesisChangedRequest);
			}

		}
		return Flowable.error(new IllegalArgumentException("Implementation not " +
				"available"));
	}

	/**
	 * Immutable holder for the request; create is the only way to build one.
	 */
	public static final class Params {
		private final SynthesisChangedRequest synthesisChangedRequest;


		private Params(final SynthesisChangedRequest synthesisChangedRequest) {
			this.synthesisChangedRequest = synthesisChangedRequest;
		}

		public static Params create(final SynthesisChangedRequest synthesisChangedRequest) {
			return new Params(synthesisChangedRequest);
		}

		@Override
		public final String toString() {
			return "Params{" +
					"synthesisChangedRequest=" + synthesisChangedRequest +
					'}';
		}
	}
}
