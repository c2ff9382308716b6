/*
 * Sends a payload over the security controller's TLS channel and turns the matching reply into a
 * CommandResult. execute zips the write outcome with the first received message whose first byte
 * equals the payload's first byte, so the result is emitted only once both are available. Reply
 * then treats status bytes 1 and 2 equal to the success header as success, and otherwise reads a
 * result code from byte 3.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class SecurityCommandExecutor implements CommandExecutor {
    private final SecurityController securityController;

    public SecurityCommandExecutor(final SecurityController securityController) {
        this.securityController = securityController;
    }

    @Override
    public Single<CommandResult> execute(
        final int timeoutInSeconds,
        final byte[] payload
    ) {
        Single<SecurityController.OperationResult> write = securityController.tlsWriteData(payload);
        Flowable<UnencryptedData> received = securityController.tlsDataReceived();
        // The timeout bounds only the wait for a matching reply, not the write. An empty payload
        // makes the payload[0] read throw from execute itself rather than through the Single.
        return Single.zip(
            write,
            received
                .filter(matchesFirstByte(payload[0]))
                .timeout(timeoutInSeconds, TimeUnit.SECONDS)
                .firstOrError(),
            SecurityCommandExecutor::toReply
        )
            .map(Reply::toCommandResult);
    }

    /**
     * Status bytes that mean success, compared with bytes 1 and 2 of the reply.
     */
    private static final byte[] SUCCESS_HEADER = {0x00, (byte) 0x90};

    private static Predicate<UnencryptedData> matchesFirstByte(
        final byte firstByte
    ) {
        // Replies are matched to the request by their first byte, and the filter drops every other
        // received message.
        return unencryptedData -> firstByte == unencryptedData.getData()[0];
    }

    private static Reply toReply(
        final SecurityController.OperationResult operationResult,
        final UnencryptedData data
    ) {
        return new Reply(operationResult, data);
    }

    static final class Reply {

        Reply(
            final SecurityController.OperationResult operationResult,
            final UnencryptedData data
        ) {
            this.operationResult = operationResult;
            this.data = data;
        }

        CommandResult toCommandResult() {
            // copyOfRange pads with zeros past the end, so a two-byte reply yields {b1, 0x00},
            // which never equals the header.
            byte[] replyStatus = Arrays.copyOfRange(data.getData(), 1, 3);
            // Both conditions are needed: a reply {cmd, 0x00, 0x90} gives SUCCESSFUL only if the
            // TLS write also succeeded.
            if (operationResult.isSuccessful() && Arrays.equals(replyStatus, SUCCESS_HEADER)) {
                return CommandResult.SUCCESSFUL;
            }
            // A failed write with a success header also ends up here, so byte 3, when present,
            // decides the specific result.
            if (data.getData().length > 3) {
                return CommandResult.valueOf(data.getData()[3]);
            }
            return CommandResult.ERROR_UNKNOWN;
        }


        private final SecurityController.OperationResult operationResult;
        private final UnencryptedData data;
    }
}
