/*
 * Maps a virtual key to the command executor for its shared device's module type, then runs the
 * stored command bytes with the stored timeout through that executor.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.internal.command.CommandExecutor;
import com.solraria.kaas.library.internal.command.SecurityCommandExecutor;
import com.solraria.kaas.library.internal.command.SuccessCommandExecutor;
import com.solraria.kaas.library.usecase.ble.BleConnectionCheck;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

final class SendCommandFunction implements Function<VirtualKeyPrivate, SingleSource<CommandResult>> {
	/**
	 * Timeout, command and controller are set once by the constructor and reused by every apply
	 * call.
	 */
	private int timeout;
	private byte[] command;
	private SecurityController securityController;

	SendCommandFunction(int timeout, byte[] command, SecurityController securityController) {
		this.timeout = timeout;
		this.command = command;
		this.securityController = securityController;
	}

	@Override
	public final SingleSource<CommandResult> apply(VirtualKeyPrivate virtualKey) throws Exception {
		// Picks the command sender for the module type of the shared device
		CommandExecutor implementation;
		// RABBIT and RCK_2 share SecurityCommandExecutor, RCK uses a BleConnectionCheck, and MOUSE
		// uses SuccessCommandExecutor. SAE and any other type throw, which the calling flatMap
		// turns into an error. A new executor is created on every apply call.
		switch (virtualKey.getSharedDeviceModuleType()) {
			case RABBIT:
				implementation = new SecurityCommandExecutor(securityController);
				break;
			case SAE:
				throw new UnsupportedOperationException("SAE not supported");
			case RCK:
				implementation = new BleConnectionCheck();
				break;
			case RCK_2:
				implementation = new SecurityCommandExecutor(securityController);
				break;
			case MOUSE:
				implementation = new SuccessCommandExecutor();
				break;
			default:
				throw new UnsupportedOperationException("Missing implementation");
		}
		return implementation.execute(timeout, command);
	}
}
