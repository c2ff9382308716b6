/*
 * Gives each vehicle data item its integer code, 1 to 21 in declaration order with no gaps or
 * repeats; getValue returns that code, for example 13 for ITEM_GNSS_POSITION.
 */
package com.solraria.kaas.library.external;

/**
 * A vehicle data item; its value is the item code put into a {@link SynthesisRequest}.
 */
public enum Item {
    ITEM_IGNITIONSTATUS(1),
    ITEM_FUELLEVEL(2),
    ITEM_GAS_LEVEL(3),
    ITEM_STATEOFCHARGE(4),
    ITEM_ANON0(5),
    ITEM_TRANSMISSION(6),
    ITEM_BATTERYVOLTAGE(7),
    ITEM_BATTERYCAPACITY(8),
    ITEM_ENGINEOIL_REMAININGLIFE(9),
    ITEM_COOLANTTEMPERATURE(10),
    ITEM_ENGINESPEED(11),
    ITEM_VEHICLESPEED(12),
    ITEM_GNSS_POSITION(13),
    ITEM_ODOMETER(14),
    ITEM_TYREPRESSUREFRONTLEFT(15),
    ITEM_TYREPRESSUREFRONTRIGHT(16),
    ITEM_TYREPRESSUREREARLEFT(17),
    ITEM_TYREPRESSUREREARRIGHT(18),
    ITEM_DOORS_CLOSE_STATUS(19),
    ITEM_DOORS_LOCK_STATUS(20),
    ITEM_WINDOWS_CLOSE_STATUS(21);

    /**
     * Not the same as ordinal(): ITEM_IGNITIONSTATUS has ordinal 0 but value 1, so code filling a
     * request must use getValue.
     */
    private final int value;

    Item(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
