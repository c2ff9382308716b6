/*
 * Makes a stored virtual key the selected one for the open session. buildSingle resolves the
 * requested id from the request and disconnects the vehicle if a different key was selected
 * before. It then loads the key from VirtualKeyRepository, validates it, records its id in the
 * session store and emits it mapped through VirtualKeyMapper.
 */
package com.solraria.kaas.library.usecase;

import android.text.TextUtils;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import javax.inject.Inject;

public class SelectVirtualKey extends UseCase {

	private final KaasPreferences sessionStore;
	private final VirtualKeyRepository virtualKeyRepository;
	private final VirtualKeyMapper virtualKeyMapper;
	private final DisconnectVehicle disconnectVehicle;

	@Override
	protected final Single buildSingle(Object o) {
		SelectVirtualKeyRequest selectVirtualKeyRequest = (SelectVirtualKeyRequest) o;
		// Checked when the Single is built, so a closed session yields an error Single without
		// touching the repository.
		if (!sessionStore.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
			return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
		}
		// "0" stands for no virtual key selected yet
		String selectedVirtualKeyId = sessionStore.getString(KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID,
				"0");
		final String requestedVirtualKeyId;
		// A full VirtualKey in the request takes precedence over a bare id. With neither set, the
		// request is rejected before any disconnect happens.
		if (selectVirtualKeyRequest.getVirtualKey() != null) {
			requestedVirtualKeyId = selectVirtualKeyRequest.getVirtualKey().getId();
		} else if (selectVirtualKeyRequest.getVirtualKeyId() != null) {
			requestedVirtualKeyId = selectVirtualKeyRequest.getVirtualKeyId();
		} else {
			return Single.error(new IllegalArgumentException("No valid VirtualKey or " +
					"VirtualKeyId provided"));
		}
		// Disconnect failures are swallowed by onErrorResumeNext, so selection still proceeds.
		// fetchVirtualKey ignores its Boolean, which only makes the load wait for the disconnect
		// step.
		return Single.just(requestedVirtualKeyId)
				.flatMap((String id) -> disconnectIfChanged(selectedVirtualKeyId, id))
				.onErrorResumeNext(Single.just(true))
				.flatMap((Boolean nothing) -> fetchVirtualKey(requestedVirtualKeyId, nothing))
				.map(SelectVirtualKey::toVirtualKeyPrivate)
				.doOnSuccess(this::storeSelectedId)
				.map(virtualKeyMapper::transform);
	}


	@Inject
	public SelectVirtualKey(JobExecutor executor, KaasInstance kaasInstance,
	                        KaasPreferences sessionStore, VirtualKeyMapper virtualKeyMapper,
	                        VirtualKeyRepository virtualKeyRepository, DisconnectVehicle disconnectVehicle) {
		super(executor);
		this.sessionStore = sessionStore;
		this.virtualKeyRepository = virtualKeyRepository;
		this.virtualKeyMapper = virtualKeyMapper;
		this.disconnectVehicle = disconnectVehicle;
	}

	@Override
	protected final String getName() {
		return "SelectVirtualKey";
	}

	private SingleSource<Boolean> disconnectIfChanged(String selectedVirtualKeyId,
	                                                  String requestedVirtualKeyId) throws Exception {
		// Disconnects only when a key was already chosen and a different one is requested. Stored
		// "12" with request "7" disconnects; stored "12" with request "12", or stored "0" with any
		// request, does not.
		if (!selectedVirtualKeyId.equals("0") &&
				!requestedVirtualKeyId.equals(selectedVirtualKeyId)) {
			return disconnectVehicle.buildSingle(null);
		} else {
			return Single.just(true);
		}
	}

	private SingleSource<List<VirtualKeyPrivate>> fetchVirtualKey(final String virtualKeyId, Boolean
			disconnected) throws Exception {
		return virtualKeyRepository.getVirtualKey(virtualKeyId);
	}

	private static VirtualKeyPrivate toVirtualKeyPrivate(final List<VirtualKeyPrivate>
			                                                     virtualKeyList) throws Exception {
		// Only the first list entry is used. An empty list, or a key lacking a Bluetooth name or
		// shared device id, fails with VirtualKeyException.
		if (virtualKeyList.isEmpty()) {
			throw new VirtualKeyException("The VirtualKey requested does not exists");
		}
		VirtualKeyPrivate virtualKeyPrivate = virtualKeyList.get(0);
		if (TextUtils.isEmpty(virtualKeyPrivate.getBluetoothName()) || TextUtils.isEmpty
				(virtualKeyPrivate.getSharedDeviceId())) {
			throw new VirtualKeyException("VirtualKey not consistent (missing bluetoothName and " +
					"SharedDeviceId).");
		}
		return virtualKeyPrivate;
	}

	/**
	 * Runs in doOnSuccess after validation, so a missing or inconsistent key never replaces the
	 * previously stored selection.
	 */
	private void storeSelectedId(VirtualKeyPrivate selectedVirtualKey) throws Exception {
		sessionStore.putString(KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, selectedVirtualKey.getId());
	}
}
