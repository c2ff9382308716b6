/*
 * Reads one snapshot of vehicle data over BLE for the currently selected virtual key. buildSingle
 * takes the selected key, passes it through BleConnectionCheck.requireConnected, then hands it to
 * readVehicleData. That method looks up the scanned device by the key's Bluetooth name and
 * delegates to the data controller matching the key's module type. The request itself travels in
 * Params.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.usecase.ble.BleConnectionCheck;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReadVehicleData extends UseCase {
	private final KaasBleClient bleClient;
	private final SelectedVirtualKeySource virtualKeySource;
	private final VehicleDataController rabbitDataController;
	private final VehicleDataController mouseDataController;

	@Override
	public final Single buildSingle(Object o) {
		// The argument must be a Params built with Params.create. Anything else fails here with a
		// ClassCastException thrown by buildSingle itself, rather than as an error Single.
		Params params = (Params) o;
		return virtualKeySource.getSelectedVirtualKey()
				.flatMap(BleConnectionCheck.requireConnected(bleClient))
				.flatMap((VirtualKeyPrivate virtualKey) -> readVehicleData(
						bleClient,
						Arrays.asList(
								rabbitDataController,
								mouseDataController), params.synthesisRequest, virtualKey
				));
	}

	@Override
	protected final String getName() {
		return "ReadVehicleData";
	}

	@Inject
	ReadVehicleData(
			JobExecutor executor,
			KaasInstance kaasInstance,
			KaasBleClient bleClient,
			SelectedVirtualKeySource virtualKeySource,
			@Named("RabbitVehicleDataController") VehicleDataController rabbitDataController,
			@Named("MouseVehicleDataController") VehicleDataController mouseDataController
	) {
		super(executor);
		this.bleClient = bleClient;
		this.virtualKeySource = virtualKeySource;
		this.rabbitDataController = rabbitDataController;
		this.mouseDataController = mouseDataController;
	}

	private static SingleSource readVehicleData(
			final KaasBleClient bleClient,
			final List<VehicleDataController> implementations,
			final SynthesisRequest synthesisRequest,
			final VirtualKeyPrivate virtualKey) throws Exception {
		final KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKey.getBluetoothName());
		// A null device means no KaasDevice is known under that Bluetooth name. Throwing inside
		// flatMap turns this into the Single's error.
		if (kaasDevice == null) {
			throw new KaaSBleException("No active connection or device not scanned");
		}
		final KaasBleConnection kaasBleConnection = kaasDevice.getKaasBleConnection();
		// Uses the controller matching the module type of the shared device
		for (VehicleDataController implementation : implementations) {
			// A controller is used only if both its class and the key's module type agree. For a
			// MOUSE key, the rabbit entry fails the first test, the mouse entry passes the second,
			// and the mouse controller's result is returned.
			if (implementation instanceof RabbitVehicleDataController
					&& virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
				return implementation.readVehicleData(kaasBleConnection, synthesisRequest);
			} else if (implementation instanceof MouseVehicleDataController
					&& virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
				return implementation.readVehicleData(kaasBleConnection, synthesisRequest);
			}
		}
		// Reached for any other module type, such as RCK, or when neither list entry is of the
		// expected class.
		return Single.error(new IllegalArgumentException("Implementation not available"));
	}

	public static final class Params {
		private final SynthesisRequest synthesisRequest;


		private Params(final SynthesisRequest synthesisRequest) {
			this.synthesisRequest = synthesisRequest;
		}

		public static Params create(final SynthesisRequest synthesisRequest) {
			return new Params(synthesisRequest);
		}

		@Override
		public final String toString() {
			return "Params{" +
					"synthesisRequest=" + synthesisRequest +
					'}';
		}
	}
}
