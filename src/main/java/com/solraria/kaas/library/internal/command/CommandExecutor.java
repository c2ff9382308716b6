/*
 * Contract for sending a byte payload and getting back a CommandResult asynchronously within a
 * timeout.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public interface CommandExecutor {
    Single<CommandResult> execute(final int timeoutInSeconds, final byte[] payload);
}
