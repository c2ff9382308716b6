package com.solraria.kaas.library.external;

/**
 * Outcome of a command sent to the vehicle.
 */
public enum CommandResult {
    SUCCESSFUL((byte) 0x00),
    ERROR_UNKNOWN((byte) 0xFF);

    private final byte code;

    CommandResult(byte code) {
        this.code = code;
    }

    /**
     * @param code the error code the vehicle replied with
     * @return the result with that code, ERROR_UNKNOWN for a code without one
     */
    public static CommandResult valueOf(byte code) {
        for (CommandResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return ERROR_UNKNOWN;
    }
}
