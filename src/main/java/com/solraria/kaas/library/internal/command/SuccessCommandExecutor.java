/*
 * Executor that ignores the timeout and payload and immediately emits SUCCESSFUL without sending
 * anything.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public final class SuccessCommandExecutor implements CommandExecutor {
    @Override
    public Single<CommandResult> execute(
        final int timeoutInSeconds,
        final byte[] payload
    ) {
        return Single.just(CommandResult.SUCCESSFUL);
    }
}
