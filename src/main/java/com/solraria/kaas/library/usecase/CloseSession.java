package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.dependencies.UseCaseDependencies;
import com.solraria.kaas.library.session.ConnectionManager;
import com.solraria.kaas.library.session.SessionStore;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Ends the SDK session by disconnecting, then emptying the cached keys, ECU messages and ECU
 * commands and resetting security, session and connection state. It always emits true.
 */
public class CloseSession extends UseCase<Boolean, Object> {
	private final SecurityController securityController;
	private final VirtualKeyRepository virtualKeyRepository;
	private final SessionStore sessionStore;
	private final ConnectionManager connectionManager;
	private final EcuMessageRepository ecuMessageRepository;
	private final EcuCommandRepository ecuCommandRepository;
	private final Disconnect disconnect;

	@Inject
	public CloseSession(
			UseCaseDependencies dependencies,
			KaasInstance kaasInstance,
			SecurityController securityController,
			VirtualKeyRepository virtualKeyRepository,
			SessionStore sessionStore,
			ConnectionManager connectionManager,
			EcuMessageRepository ecuMessageRepository,
			EcuCommandRepository ecuCommandRepository,
			Disconnect disconnect
	) {
		super(dependencies);
		this.securityController = securityController;
		this.virtualKeyRepository = virtualKeyRepository;
		this.sessionStore = sessionStore;
		this.connectionManager = connectionManager;
		this.ecuMessageRepository = ecuMessageRepository;
		this.ecuCommandRepository = ecuCommandRepository;
		this.disconnect = disconnect;
	}

	@Override
	protected final Single<Boolean> execute(Object nothing) {
		// A failed disconnect does not prevent the session from being closed
		return disconnect.execute(null)
				.onErrorResumeNext(Single.just(true))
				.flatMap(this::closeSession);
	}

	/**
	 * Runs only after the disconnect has completed or failed, so clearing never comes before it.
	 * The incoming flag is ignored.
	 */
	private SingleSource closeSession(Boolean nothing) throws Exception {
		virtualKeyRepository.evictAll();
		ecuMessageRepository.evictAll();
		ecuCommandRepository.evictAll();
		securityController.reset();
		sessionStore.clear();
		connectionManager.reset();
		return Single.just(true);
	}

	@Override
	protected final String getName() {
		return "CloseSession";
	}
}
