/*
 * Sends one command byte to the vehicle of the selected virtual key and times the round trip.
 * After the SESSION_OPEN check, the selected key passes through
 * BleConnectionCheck.requireConnected and then into a SendCommandFunction, which picks the
 * executor for the key's module type. Subscription and success hooks record the start time and log
 * the elapsed interval.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.ble.BleConnectionCheck;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class SendCommand extends UseCase {
	private final SecurityController securityController;
	private final KaasBleClient bleClient;
	private final KaasPreferences sessionStore;
	private final SelectedVirtualKeySource virtualKeySource;

	@Override
	protected final Single<CommandResult> buildSingle(Object o) {
		// The argument must be a SendCommand.Params. Its command value is later wrapped as a
		// one-element byte array, and its timeout is passed on unchanged to SendCommandFunction.
		SendCommand.Params params = (SendCommand.Params) o;
		if (!sessionStore.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
			return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
		}
		// Time between subscription and result, logged on success
		final AtomicReference<DateTime> sendCommandStartInstant = new AtomicReference<>();
		// doOnSubscribe sits after the flatMaps, so the start time is taken when the caller
		// subscribes to the whole chain, before the key lookup runs. The holder is created once
		// per buildSingle call, so two subscriptions to one built Single share it and the later
		// one overwrites the start.
		return virtualKeySource.getSelectedVirtualKey()
				.flatMap(BleConnectionCheck.requireConnected(bleClient))
				.flatMap(new SendCommandFunction(params.timeout, new byte[]{params.command.getValue()}, securityController))
				.doOnSubscribe((Disposable subscription) -> recordStart(sendCommandStartInstant, subscription))
				.doOnSuccess((CommandResult result) -> logElapsed(sendCommandStartInstant, result));
	}


	@Inject
	public SendCommand(
			JobExecutor executor,
			KaasInstance kaasInstance,
			KaasPreferences sessionStore,
			SelectedVirtualKeySource virtualKeySource,
			SecurityController securityController,
			KaasBleClient bleClient) {
		super(executor);
		this.sessionStore = sessionStore;
		this.virtualKeySource = virtualKeySource;
		this.securityController = securityController;
		this.bleClient = bleClient;
	}

	private static void recordStart(AtomicReference<DateTime> startedAt, Disposable subscription) {
		startedAt.set(new DateTime());
	}

	@Override
	protected final String getName() {
		return "SendCommand";
	}

	private static void logElapsed(
			AtomicReference<DateTime> startedAt,
			CommandResult result
	) {
		// Measures from the stored start to now, so it relies on recordStart having run first.
		// doOnSubscribe ensures this for any subscription that reaches success.
		Plop.d("[SPEED] [SEND COMMAND] [%s]", Utils.parseToIntervalTime(startedAt.get(), new DateTime()));
	}

	public static final class Params {
		private final Command command;
		private final int timeout;

		private Params(final Command command, final int timeout) {
			this.command = command;
			this.timeout = timeout;
		}

		public static Params create(final Command command, final int timeout) {
			return new Params(command, timeout);
		}

		@Override
		public final String toString() {
			return "Params{" +
					"timeout=" + timeout + ", " +
					"command=" + command.toString() +
					'}';
		}
	}
}
