/*
 * Fixed catalogue of the vehicle data a caller can ask for: each public constant pairs a display
 * name with one or more Item codes and the size each takes in a request. The constructor is
 * private, so these constants are the only instances, and toString returns the name so a constant
 * prints like an enum value. Most pieces map to one item of size 5; GPS_LOCATION,
 * TRANSMISSION_POSITION, TIRE_PRESSURE and the door and window statuses differ.
 */
package com.solraria.kaas.library.external;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A piece of vehicle data to ask for with KAAS#getVehicleData, made of the items it is read from,
 * each with its size in a request.
 */
public final class DataItem {
    public static final DataItem IGNITION_STATUS = new DataItem("IGNITION_STATUS", new SizedItem(Item.ITEM_IGNITIONSTATUS, 5));
    public static final DataItem FUEL_LEVEL = new DataItem("FUEL_LEVEL", new SizedItem(Item.ITEM_FUELLEVEL, 5));
    public static final DataItem GAS_LEVEL = new DataItem("GAS_LEVEL", new SizedItem(Item.ITEM_GAS_LEVEL, 5));
    public static final DataItem STATE_OF_CHARGE = new DataItem("STATE_OF_CHARGE", new SizedItem(Item.ITEM_STATEOFCHARGE, 5));
    /**
     * Backed by two items, ITEM_ANON0 then ITEM_TRANSMISSION, each of size 5, so this piece needs
     * 5 + 5 = 10 in all.
     */
    public static final DataItem TRANSMISSION_POSITION = new DataItem("TRANSMISSION_POSITION", new SizedItem(Item.ITEM_ANON0, 5), new SizedItem(Item.ITEM_TRANSMISSION, 5));
    public static final DataItem BATTERY_VOLTAGE = new DataItem("BATTERY_VOLTAGE", new SizedItem(Item.ITEM_BATTERYVOLTAGE, 5));
    public static final DataItem BATTERY_CAPACITY = new DataItem("BATTERY_CAPACITY", new SizedItem(Item.ITEM_BATTERYCAPACITY, 5));
    public static final DataItem REMAINING_ENGINE_OIL_LIFE = new DataItem("REMAINING_ENGINE_OIL_LIFE", new SizedItem(Item.ITEM_ENGINEOIL_REMAININGLIFE, 5));
    public static final DataItem COOLANT_TEMPERATURE = new DataItem("COOLANT_TEMPERATURE", new SizedItem(Item.ITEM_COOLANTTEMPERATURE, 5));
    public static final DataItem ENGINE_SPEED = new DataItem("ENGINE_SPEED", new SizedItem(Item.ITEM_ENGINESPEED, 5));
    public static final DataItem VEHICLE_SPEED = new DataItem("VEHICLE_SPEED", new SizedItem(Item.ITEM_VEHICLESPEED, 5));
    /**
     * The only item of size 9; every other single item in this catalogue takes 5 or 3.
     */
    public static final DataItem GPS_LOCATION = new DataItem("GPS_LOCATION", new SizedItem(Item.ITEM_GNSS_POSITION, 9));
    public static final DataItem ODOMETER = new DataItem("ODOMETER", new SizedItem(Item.ITEM_ODOMETER, 5));
    /**
     * Four items, one per tyre, in front left, front right, rear left, rear right order; 4 × 5 =
     * 20 in all.
     */
    public static final DataItem TIRE_PRESSURE = new DataItem("TIRE_PRESSURE", new SizedItem(Item.ITEM_TYREPRESSUREFRONTLEFT, 5), new SizedItem(Item.ITEM_TYREPRESSUREFRONTRIGHT, 5),
            new SizedItem(Item.ITEM_TYREPRESSUREREARLEFT, 5), new SizedItem(Item.ITEM_TYREPRESSUREREARRIGHT, 5));
    /**
     * This and the next two status pieces take size 3 rather than the 5 most items use.
     */
    public static final DataItem DOORS_CLOSE_STATUS = new DataItem("DOORS_CLOSE_STATUS", new SizedItem(Item.ITEM_DOORS_CLOSE_STATUS, 3));
    public static final DataItem DOORS_LOCK_STATUS = new DataItem("DOORS_LOCK_STATUS", new SizedItem(Item.ITEM_DOORS_LOCK_STATUS, 3));
    public static final DataItem WINDOWS_STATUS = new DataItem("WINDOWS_STATUS", new SizedItem(Item.ITEM_WINDOWS_CLOSE_STATUS, 3));

    private final String name;
    /**
     * Public, but wrapped unmodifiable, so add or remove throws UnsupportedOperationException;
     * Arrays.asList keeps the varargs order given to the constructor.
     */
    public final List<SizedItem> dataItems;

    private DataItem(String name, SizedItem... dataItems) {
        this.name = name;
        this.dataItems = Collections.unmodifiableList(Arrays.asList(dataItems));
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Pairs one Item with its size; the package-private constructor means only code in this
     * package can make new pairs.
     */
    public static final class SizedItem {
        public final Item item;
        public final int size;

        SizedItem(Item item, int size) {
            this.item = item;
            this.size = size;
        }
    }
}
