/*
 * Turns the BLE client's stream of state changes into the library's public BluetoothState values,
 * but only while the SDK session is open. buildFlowable checks the SESSION_OPEN flag once, when
 * the Flowable is built. Otherwise it maps each client state one to one through toBluetoothState.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Flowable;

import javax.inject.Inject;

public class BluetoothStateChanged extends UseCase<BluetoothState, Object> {
	private final KaasPreferences sessionStore;
	private final KaasBleClient bleClient;

	@Inject
	public BluetoothStateChanged(
			JobExecutor executor,
			KaasInstance kaasInstance,
			KaasPreferences sessionStore,
			KaasBleClient bleClient) {
		super(executor);
		this.sessionStore = sessionStore;
		this.bleClient = bleClient;
	}

	@Override
	protected final Flowable<BluetoothState> buildFlowable(Object nothing) {
		// The flag is read when buildFlowable runs, not on subscription, so closing the session
		// later does not end a stream that was already built.
		if (!sessionStore.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
			return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
		}
		return bleClient.observeStateChanges()
				.map(BluetoothStateChanged::toBluetoothState);
	}

	/**
	 * Any client state not listed in the cases lands in default. The exception thrown there is
	 * raised inside map, so it reaches subscribers as onError and ends the stream.
	 */
	private static BluetoothState toBluetoothState(final KaasBleClient.State kaasBleClientState) throws Exception {
		switch (kaasBleClientState) {
			case BLUETOOTH_NOT_AVAILABLE:
				return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
			case LOCATION_PERMISSION_NOT_GRANTED:
				return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
			case BLUETOOTH_NOT_ENABLED:
				return BluetoothState.BLUETOOTH_NOT_ENABLED;
			case LOCATION_SERVICES_NOT_ENABLED:
				return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
			case READY:
				return BluetoothState.READY;
			default:
				throw new UnsupportedOperationException(String.format("State %s not handled", kaasBleClientState));
		}
	}

	@Override
	protected final String getName() {
		return "BluetoothStateChanged";
	}
}
