/*
 * Container for vehicle data results: each named public field holds a Data wrapper around one
 * BaseItem, and generic gathers values that have no named field. BaseItem carries a value with its
 * time, unit and error, and its typed subclasses fix the value's type; the Data subclasses only
 * tag which piece of vehicle data a value belongs to. TirePressure, DoorsCloseStatus,
 * DoorsLockStatus and WindowsCloseStatus add per-wheel, per-door or per-window fields set through
 * setters, starting null or NOT_AVAILABLE. Every field is public and mutable, and toString prints
 * all of them, null ones included.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle data returned by KAAS#getVehicleData. A field is null when the vehicle gave no valid value
 * for it; values of items without a field of their own are in {@link #generic}.
 */
public class VehicleDataResponse {
    /**
     * Each named field starts null and stays null unless something assigns it, so a reader must
     * null-check before calling getValue on it.
     */
    public IgnitionStatus ignitionStatus;
    public FuelLevel fuelLevel;
    public GasLevel gasLevel;
    public StateOfCharge stateOfCharge;
    public TransmissionPosition transmissionPosition;
    public BatteryVoltage batteryVoltage;
    public BatteryCapacity batteryCapacity;
    public RemainingEngineOilLife remainingEngineOilLife;
    public CoolantTemperature coolantTemperature;
    public EngineSpeed engineSpeed;
    public VehicleSpeed vehicleSpeed;
    public GpsLocation gpsLocation;
    public Odometer odometer;
    public TirePressure tirePressure;
    public DoorsCloseStatus doorsCloseStatus;
    public DoorsLockStatus doorsLockStatus;
    /**
     * Named windowsStatus rather than windowsCloseStatus, and toString prints it under that
     * shorter name.
     */
    public WindowsCloseStatus windowsStatus;
    /**
     * The reference is final but the list is mutable; the raw BaseItem element type lets items of
     * different value types sit in the one list.
     */
    public final List<BaseItem> generic = new ArrayList<>();

    public VehicleDataResponse() {
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; a null field shows as null, and a filled one
        // shows its item, e.g. value 12.5 with unit "V" prints as 12.5 V.
        return "VehicleDataResponse{" +
                "ignitionStatus=" + ignitionStatus + ", " +
                "fuelLevel=" + fuelLevel + ", " +
                "gasLevel=" + gasLevel + ", " +
                "stateOfCharge=" + stateOfCharge + ", " +
                "transmissionPosition=" + transmissionPosition + ", " +
                "batteryVoltage=" + batteryVoltage + ", " +
                "batteryCapacity=" + batteryCapacity + ", " +
                "remainingEngineOilLife=" + remainingEngineOilLife + ", " +
                "coolantTemperature=" + coolantTemperature + ", " +
                "engineSpeed=" + engineSpeed + ", " +
                "vehicleSpeed=" + vehicleSpeed + ", " +
                "gpsLocation=" + gpsLocation + ", " +
                "odometer=" + odometer + ", " +
                "tirePressure=" + tirePressure + ", " +
                "doorsCloseStatus=" + doorsCloseStatus + ", " +
                "doorsLockStatus=" + doorsLockStatus + ", " +
                "windowsStatus=" + windowsStatus + ", " +
                "generic=" + generic + '}';
    }

    /**
     * One value read from the vehicle, with its time (ms), unit and error code (0 when valid).
     */
    public static class BaseItem<T> {
        /**
         * Value of type T, which the subclasses below fix; null is accepted and prints as null.
         */
        private final T value;
        private final long time;
        private final String unit;
        /**
         * Stored as given and never checked here, so a reader must compare it with 0 before
         * trusting the value.
         */
        private final int error;

        public BaseItem(T value, long time, String unit, int error) {
            this.value = value;
            this.time = time;
            this.unit = unit;
            this.error = error;
        }

        public T getValue() {
            return value;
        }

        public long getTime() {
            return time;
        }

        public String getUnit() {
            return unit;
        }

        public int getError() {
            return error;
        }

        @Override
        public String toString() {
            // The unit is appended after one space only when it is non-null: value 80 with unit
            // "km/h" prints as 80 km/h, with a null unit just 80.
            return String.valueOf(value) + (unit != null ? " " + unit : "");
        }
    }

    /**
     * The typed subclasses add nothing but the value type: Float here, then Long, Integer, String,
     * Boolean and List<Float> below.
     */
    public static class FloatItem extends BaseItem<Float> {
        public FloatItem(Float value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class LongItem extends BaseItem<Long> {
        public LongItem(Long value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class IntegerItem extends BaseItem<Integer> {
        public IntegerItem(Integer value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class StringItem extends BaseItem<String> {
        public StringItem(String value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class BooleanItem extends BaseItem<Boolean> {
        public BooleanItem(Boolean value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * Holds a whole list of floats as one value; the list passed in is kept as the same reference.
     */
    public static class FloatArrayItem extends BaseItem<List<Float>> {
        public FloatArrayItem(List<Float> value, long time, String unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A piece of vehicle data and the value it was read from.
     */
    public static class Data {
        /**
         * Wildcard type so any BaseItem subclass fits; the Data subclass, not the item's value
         * type, says which piece of vehicle data this is.
         */
        private final BaseItem<?> item;

        public Data(BaseItem<?> item) {
            this.item = item;
        }

        public BaseItem<?> getItem() {
            return item;
        }

        /**
         * Reads straight through to the wrapped item, so it throws NullPointerException when this
         * Data was built with a null item.
         */
        public Object getValue() {
            return item.getValue();
        }

        @Override
        public String toString() {
            // String.valueOf prints null for a null item instead of throwing, unlike getValue.
            return String.valueOf(item);
        }
    }

    /**
     * This and the other plain subclasses hold no state of their own; only their type marks which
     * response field they fill.
     */
    public static final class IgnitionStatus extends Data {
        public IgnitionStatus(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class FuelLevel extends Data {
        public FuelLevel(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class GasLevel extends Data {
        public GasLevel(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class StateOfCharge extends Data {
        public StateOfCharge(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class TransmissionPosition extends Data {
        public TransmissionPosition(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class BatteryVoltage extends Data {
        public BatteryVoltage(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class BatteryCapacity extends Data {
        public BatteryCapacity(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class RemainingEngineOilLife extends Data {
        public RemainingEngineOilLife(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class CoolantTemperature extends Data {
        public CoolantTemperature(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class EngineSpeed extends Data {
        public EngineSpeed(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class VehicleSpeed extends Data {
        public VehicleSpeed(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class GpsLocation extends Data {
        public GpsLocation(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class Odometer extends Data {
        public Odometer(BaseItem<?> item) {
            super(item);
        }
    }

    public static final class TirePressure extends Data {
        /**
         * Per-tyre pressures start null and are set apart from the wrapped item; nothing here
         * keeps them in line with getValue.
         */
        private Float frontLeft;
        private Float frontRight;
        private Float rearLeft;
        private Float rearRight;

        public TirePressure(BaseItem<?> item) {
            super(item);
        }

        public Float getFrontLeft() {
            return frontLeft;
        }

        public void setFrontLeft(Float frontLeft) {
            this.frontLeft = frontLeft;
        }

        public Float getFrontRight() {
            return frontRight;
        }

        public void setFrontRight(Float frontRight) {
            this.frontRight = frontRight;
        }

        public Float getRearLeft() {
            return rearLeft;
        }

        public void setRearLeft(Float rearLeft) {
            this.rearLeft = rearLeft;
        }

        public Float getRearRight() {
            return rearRight;
        }

        public void setRearRight(Float rearRight) {
            this.rearRight = rearRight;
        }
    }

    public static final class DoorsCloseStatus extends Data {
        /**
         * Every door and lid starts NOT_AVAILABLE, so one that was never set reads as
         * NOT_AVAILABLE rather than null.
         */
        private DoorCloseState oneDoor = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState doorFrontLeft = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState doorFrontRight = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState doorRearLeft = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState doorRearRight = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState rearLid = DoorCloseState.NOT_AVAILABLE;
        private DoorCloseState frontLid = DoorCloseState.NOT_AVAILABLE;

        public DoorsCloseStatus(BaseItem<?> item) {
            super(item);
        }

        public DoorCloseState getOneDoor() {
            return oneDoor;
        }

        /**
         * Setters store any value, null included, which would replace the NOT_AVAILABLE default.
         */
        public void setOneDoor(DoorCloseState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public DoorCloseState getDoorFrontLeft() {
            return doorFrontLeft;
        }

        public void setDoorFrontLeft(DoorCloseState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public DoorCloseState getDoorFrontRight() {
            return doorFrontRight;
        }

        public void setDoorFrontRight(DoorCloseState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public DoorCloseState getDoorRearLeft() {
            return doorRearLeft;
        }

        public void setDoorRearLeft(DoorCloseState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public DoorCloseState getDoorRearRight() {
            return doorRearRight;
        }

        public void setDoorRearRight(DoorCloseState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public DoorCloseState getRearLid() {
            return rearLid;
        }

        public void setRearLid(DoorCloseState rearLid) {
            this.rearLid = rearLid;
        }

        public DoorCloseState getFrontLid() {
            return frontLid;
        }

        public void setFrontLid(DoorCloseState frontLid) {
            this.frontLid = frontLid;
        }
    }

    public static final class DoorsLockStatus extends Data {
        /**
         * As in DoorsCloseStatus, each door and lid defaults to NOT_AVAILABLE until its setter
         * runs.
         */
        private DoorLockState oneDoor = DoorLockState.NOT_AVAILABLE;
        private DoorLockState doorFrontLeft = DoorLockState.NOT_AVAILABLE;
        private DoorLockState doorFrontRight = DoorLockState.NOT_AVAILABLE;
        private DoorLockState doorRearLeft = DoorLockState.NOT_AVAILABLE;
        private DoorLockState doorRearRight = DoorLockState.NOT_AVAILABLE;
        private DoorLockState rearLid = DoorLockState.NOT_AVAILABLE;
        private DoorLockState frontLid = DoorLockState.NOT_AVAILABLE;

        public DoorsLockStatus(BaseItem<?> item) {
            super(item);
        }

        public DoorLockState getOneDoor() {
            return oneDoor;
        }

        public void setOneDoor(DoorLockState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public DoorLockState getDoorFrontLeft() {
            return doorFrontLeft;
        }

        public void setDoorFrontLeft(DoorLockState doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public DoorLockState getDoorFrontRight() {
            return doorFrontRight;
        }

        public void setDoorFrontRight(DoorLockState doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public DoorLockState getDoorRearLeft() {
            return doorRearLeft;
        }

        public void setDoorRearLeft(DoorLockState doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public DoorLockState getDoorRearRight() {
            return doorRearRight;
        }

        public void setDoorRearRight(DoorLockState doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public DoorLockState getRearLid() {
            return rearLid;
        }

        public void setRearLid(DoorLockState rearLid) {
            this.rearLid = rearLid;
        }

        public DoorLockState getFrontLid() {
            return frontLid;
        }

        public void setFrontLid(DoorLockState frontLid) {
            this.frontLid = frontLid;
        }
    }

    public static final class WindowsCloseStatus extends Data {
        /**
         * Each window and the roof default to NOT_AVAILABLE until their setters run; a setter
         * given null replaces that default with null.
         */
        private WindowCloseState oneWindow = WindowCloseState.NOT_AVAILABLE;
        private WindowCloseState windowFrontLeft = WindowCloseState.NOT_AVAILABLE;
        private WindowCloseState windowFrontRight = WindowCloseState.NOT_AVAILABLE;
        private WindowCloseState windowRearLeft = WindowCloseState.NOT_AVAILABLE;
        private WindowCloseState windowRearRight = WindowCloseState.NOT_AVAILABLE;
        private WindowCloseState roofOpen = WindowCloseState.NOT_AVAILABLE;

        public WindowsCloseStatus(BaseItem<?> item) {
            super(item);
        }

        public WindowCloseState getOneWindow() {
            return oneWindow;
        }

        public void setOneWindow(WindowCloseState oneWindow) {
            this.oneWindow = oneWindow;
        }

        public WindowCloseState getWindowFrontLeft() {
            return windowFrontLeft;
        }

        public void setWindowFrontLeft(WindowCloseState windowFrontLeft) {
            this.windowFrontLeft = windowFrontLeft;
        }

        public WindowCloseState getWindowFrontRight() {
            return windowFrontRight;
        }

        public void setWindowFrontRight(WindowCloseState windowFrontRight) {
            this.windowFrontRight = windowFrontRight;
        }

        public WindowCloseState getWindowRearLeft() {
            return windowRearLeft;
        }

        public void setWindowRearLeft(WindowCloseState windowRearLeft) {
            this.windowRearLeft = windowRearLeft;
        }

        public WindowCloseState getWindowRearRight() {
            return windowRearRight;
        }

        public void setWindowRearRight(WindowCloseState windowRearRight) {
            this.windowRearRight = windowRearRight;
        }

        public WindowCloseState getRoofOpen() {
            return roofOpen;
        }

        public void setRoofOpen(WindowCloseState roofOpen) {
            this.roofOpen = roofOpen;
        }
    }

    /**
     * Three-state enums; NOT_AVAILABLE is the starting value of every status field above, apart
     * from the two real states.
     */
    public enum DoorCloseState {
        OPEN,
        CLOSED,
        NOT_AVAILABLE
    }

    public enum DoorLockState {
        LOCKED,
        UNLOCKED,
        NOT_AVAILABLE
    }

    /**
     * Same values as DoorCloseState but a separate type, so the compiler stops a window state
     * going into a door field.
     */
    public enum WindowCloseState {
        OPEN,
        CLOSED,
        NOT_AVAILABLE
    }
}
