/*
 * Chains the DisconnectVehicle use case into a local clean-up. The clean-up starts only after the
 * disconnect Single has finished, whether it succeeded or failed.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Ends the SDK session by disconnecting, then emptying the cached keys, ECU messages and ECU
 * commands and resetting security, session state and stored credentials. It always emits true.
 */
public class CloseSession extends UseCase<Boolean, Object> {
	private final SecurityController securityController;
	private final VirtualKeyRepository virtualKeyRepository;
	private final KaasPreferences sessionStore;
	private final SensitivePreferences credentialStore;
	private final EcuMessageRepository ecuMessageRepository;
	private final EcuCommandRepository ecuCommandRepository;
	/**
	 * Another use case, called here through its buildSingle directly. Its result value is
	 * discarded, since closeSession ignores its Boolean argument.
	 */
	private final DisconnectVehicle disconnect;

	@Inject
	public CloseSession(
			JobExecutor executor,
			KaasInstance kaasInstance,
			SecurityController securityController,
			VirtualKeyRepository virtualKeyRepository,
			KaasPreferences sessionStore,
			SensitivePreferences credentialStore,
			EcuMessageRepository ecuMessageRepository,
			EcuCommandRepository ecuCommandRepository,
			DisconnectVehicle disconnect
	) {
		super(executor);
		this.securityController = securityController;
		this.virtualKeyRepository = virtualKeyRepository;
		this.sessionStore = sessionStore;
		this.credentialStore = credentialStore;
		this.ecuMessageRepository = ecuMessageRepository;
		this.ecuCommandRepository = ecuCommandRepository;
		this.disconnect = disconnect;
	}

	@Override
	public final Single<Boolean> buildSingle(Object nothing) {
		// A failed disconnect does not prevent the session from being closed
		return disconnect.buildSingle(null)
				.onErrorResumeNext(Single.just(true))
				.flatMap(this::closeSession);
	}

	/**
	 * Runs the six clean-up calls in order on whichever thread flatMap delivers on. If one throws,
	 * the exception becomes the Single's error and the calls after it are skipped. For example, a
	 * failing ecuMessageRepository.evictAll() leaves ECU commands, security state and both
	 * preference stores untouched.
	 */
	private SingleSource closeSession(Boolean nothing) throws Exception {
		virtualKeyRepository.evictAll();
		ecuMessageRepository.evictAll();
		ecuCommandRepository.evictAll();
		securityController.reset();
		// sessionStore is the same store the other use cases read SESSION_OPEN and
		// SELECTED_VIRTUAL_KEY_ID from, so it is cleared only after the caches have been emptied.
		sessionStore.clear();
		credentialStore.clear();
		return Single.just(true);
	}

	@Override
	protected final String getName() {
		return "CloseSession";
	}
}
