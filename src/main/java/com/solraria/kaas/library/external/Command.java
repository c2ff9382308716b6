package com.solraria.kaas.library.external;

/**
 * A command for the vehicle; its value is the command byte sent over the secure channel.
 */
public enum Command {
    LOCK((byte) 0x01),
    UNLOCK((byte) 0x02);

    private final byte value;

    Command(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
