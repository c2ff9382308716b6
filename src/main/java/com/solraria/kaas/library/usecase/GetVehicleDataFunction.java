/*
 * Builds one vehicle data response from a virtual key and the requested data items over the key's
 * BLE connection. apply looks up the scanned device by the key's Bluetooth name and picks the
 * controller whose class matches the key's module type. fetch packs the item codes into
 * size-limited requests, sends them one after another through that controller and gathers all
 * answers. merge then folds those answers into the typed fields of a single VehicleDataResponse.
 * Door, lock and window items are bit fields, decoded by toPadedBits and applyState into
 * per-position states.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsLockStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Function that splits the requested items into size-limited batches, sends them one after another
 * through the controller matching the module type of the virtual key and merges the responses.
 */
final class GetVehicleDataFunction implements Function<VirtualKeyPrivate, Single<VehicleDataResponse>> {

    private KaasBleClient bleClient;
    private List<VehicleDataController> controllers;
    /**
     * The requested items, kept as the array given; fetch walks this array in order, so the order
     * of the items decides how they fall into requests.
     */
    private DataItem[] dataItems;

    GetVehicleDataFunction(KaasBleClient bleClient, List<VehicleDataController> controllers, DataItem[] dataItems) {
        this.bleClient = bleClient;
        this.controllers = controllers;
        this.dataItems = dataItems;
    }

    /**
     * If no device is known for the key's Bluetooth name, the exception thrown here makes the
     * surrounding flatMap fail the Single with KaaSBleException. A key whose module type is
     * neither RABBIT nor MOUSE, or that has no controller of the matching class in the list, gets
     * an IllegalArgumentException error Single instead.
     */
    @Override
    public final Single<VehicleDataResponse> apply(VirtualKeyPrivate virtualKey) throws Exception {
        KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKey.getBluetoothName());
        if (kaasDevice == null) {
            throw new KaaSBleException("No active connection or device not scanned");
        } else {
            KaasBleConnection kaasBleConnection = kaasDevice.getKaasBleConnection();

            // A controller is chosen by its concrete class, so one of any other
            // VehicleDataController class is never used; the first match in list order is returned
            // at once.
            for (VehicleDataController controller : controllers) {
                if (controller instanceof RabbitVehicleDataController && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                    return fetch(kaasBleConnection, controller);
                } else if (controller instanceof MouseVehicleDataController && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                    return fetch(kaasBleConnection, controller);
                }
            }
            return  Single.error(new IllegalArgumentException("Implementation not available"));
        }
    }

    /**
     * Splits the requested items into size-limited requests and sends them one after another
     * through the given controller.
     * @param connection Connection to be used to send the request
     * @param controller Controller to be used to successfully route the message
     * @return This single will emit a VehicleDataResponse
     */
    private Single<VehicleDataResponse> fetch(KaasBleConnection connection,
                                              VehicleDataController controller) {
        List<SynthesisRequest> requestList = new ArrayList<>();
        SynthesisRequest synthesisRequest = new SynthesisRequest();

        // The total starts at 1 rather than 0, so items share a request only while 1 plus their
        // sizes stays below 245. For example, sizes 100, 100 and 50 give running totals 101 and
        // 201, then 251, which reaches 245. The first two items therefore go out as one request,
        // and a new one starts at 1 + 50 = 51 holding the third item.
        int cumulativeSize = 1;
        for (DataItem dataItem : dataItems)
            for (DataItem.SizedItem requestState : dataItem.dataItems) {
                //if the itemList of the request contains the itemCode we are trying to fetch,
                // we do not add it to avoid duplication
                if (!synthesisRequest.getItemList().contains(requestState.item.getValue())) {
                    cumulativeSize += requestState.size;
                    // start a new request once the accumulated size reaches the limit
                    if (cumulativeSize >= 245) {
                        requestList.add(synthesisRequest);
                        synthesisRequest = new SynthesisRequest();
                        // The new total already counts the item that caused the split, because
                        // that item is added to the new request just below.
                        cumulativeSize = 1 + requestState.size;
                    }
                    synthesisRequest.addItem(requestState.item.getValue());
                }
            }
        // The request still being built is never flushed inside the loop, so it is added here
        // unless it holds no item.
        if (!synthesisRequest.getItemList().isEmpty())
            requestList.add(synthesisRequest);

        List<Single<SynthesisResponse>> singleSynthesisResponseList = new ArrayList<>();
        for (SynthesisRequest request : requestList)
            singleSynthesisResponseList.add(controller.readVehicleData(connection, request));

        // Single.concat subscribes to the reads one at a time, in request order, moving on only
        // after the previous one succeeds. buffer with the request count gathers every response
        // into one list, and singleOrError turns that list into a Single. An error from any read
        // therefore fails the whole result, and merge sees the responses in request order.
        return Single.concat(singleSynthesisResponseList).buffer(requestList.size())
                .singleOrError()
                .map(GetVehicleDataFunction::merge);
    }

    /**
     * This method merges all the originating responses in a single vehicleDataResponse to be sent.
     * For float values the highest one is kept, for other values the last one.
     *
     * @param synthesisResponseList List containing all the partial responses received from the controllers.
     * @return VehicleDataResponse with all the data received from the controllers.
     */
    private static VehicleDataResponse merge(List<SynthesisResponse> synthesisResponseList) throws Exception {
        BaseItem value;
        VehicleDataResponse vehicleDataResponse = new VehicleDataResponse();
        // Responses are applied in list order, so for most keys a later response replaces a field
        // set by an earlier one. ITEM_ANON0 is the exception, since it fills transmissionPosition
        // only when nothing has set it yet.
        for (SynthesisResponse response : synthesisResponseList) {
            for (Map.Entry<Item, List<SynthesisObject>> entry : response.getSynthesisResponseItems().entrySet()) {
                Item key = entry.getKey();
                List<SynthesisObject> list = entry.getValue();
                // value is reset for each item, so an item whose object list is empty leaves it
                // null and is skipped below.
                value = null;
                // Among several objects for one item, a Float is kept only if it is higher than
                // the one already held, while every other type simply replaces value. For example,
                // floats 3.0, 7.5 and 5.0 leave 7.5, but 7.5 followed by a Long 2 leaves the Long.
                for (SynthesisObject resultList : list)
                    if (resultList.getValue() instanceof Float) {
                        if (value == null)
                            value = new VehicleDataResponse.FloatItem((Float) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                        else if ((Float) resultList.getValue() > (Float) value.getValue())
                            value = new VehicleDataResponse.FloatItem((Float) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else if (resultList.getValue() instanceof Long) {
                        value = new VehicleDataResponse.LongItem((Long) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else if (resultList.getValue() instanceof Integer) {
                        value = new VehicleDataResponse.IntegerItem((Integer) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else if (resultList.getValue() instanceof String) {
                        value = new VehicleDataResponse.StringItem((String) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else if (resultList.getValue() instanceof Boolean) {
                        value = new VehicleDataResponse.BooleanItem((Boolean) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else if (resultList.getValue() instanceof List) {
                        value = new VehicleDataResponse.FloatArrayItem((List<Float>) resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    } else {
                        value = new BaseItem<>(resultList.getValue(), resultList.getTimestamp(), resultList.getUnit(), resultList.getError());
                    }
                // Items that report a non-zero error code are dropped entirely: they neither set a
                // field nor reach generic.
                if (value == null || value.getError() != 0)
                    continue;
                switch (key) {
                    case ITEM_IGNITIONSTATUS:
                        // Ignition arriving as a float is rounded into an IntegerItem, keeping its
                        // time, unit and error; for example, 1.6 becomes 2. Values of any other
                        // type are wrapped unchanged.
                        if (value instanceof VehicleDataResponse.FloatItem)
                            vehicleDataResponse.ignitionStatus = new VehicleDataResponse.IgnitionStatus(new VehicleDataResponse.IntegerItem(Math
                                    .round((Float) value.getValue()), value.getTime(), value.getUnit(), value.getError()));
                        else
                            vehicleDataResponse.ignitionStatus = new VehicleDataResponse.IgnitionStatus(value);
                        break;
                    case ITEM_FUELLEVEL:
                        vehicleDataResponse.fuelLevel = new VehicleDataResponse.FuelLevel(value);
                        break;
                    case ITEM_GAS_LEVEL:
                        vehicleDataResponse.gasLevel = new VehicleDataResponse.GasLevel(value);
                        break;
                    case ITEM_STATEOFCHARGE:
                        vehicleDataResponse.stateOfCharge = new VehicleDataResponse.StateOfCharge(value);
                        break;
                    case ITEM_ANON0:
                        // ITEM_ANON0 fills transmissionPosition only while it is unset, whereas
                        // ITEM_TRANSMISSION always overwrites it, so a transmission value wins
                        // whichever of the two arrives first. Float values are rounded to integers
                        // the same way as ignition.
                        if (vehicleDataResponse.transmissionPosition == null) {
                            BaseItem<Integer> transmissionPosition = value;
                            if (value instanceof VehicleDataResponse.FloatItem){
                                transmissionPosition = new VehicleDataResponse.IntegerItem(Math.round((Float) value.getValue()), value.getTime(), value.getUnit(), value.getError());
                            }
                            vehicleDataResponse.transmissionPosition = new VehicleDataResponse.TransmissionPosition(transmissionPosition);
                        }
                        break;
                    case ITEM_TRANSMISSION:
                        BaseItem<Integer> transmissionPosition = value;
                        if (value instanceof VehicleDataResponse.FloatItem){
                            transmissionPosition = new VehicleDataResponse.IntegerItem(Math.round((Float) value.getValue()), value.getTime(), value.getUnit(), value.getError());
                        }
                        vehicleDataResponse.transmissionPosition = new VehicleDataResponse.TransmissionPosition(transmissionPosition);
                        break;
                    case ITEM_BATTERYVOLTAGE:
                        vehicleDataResponse.batteryVoltage = new VehicleDataResponse.BatteryVoltage(value);
                        break;
                    case ITEM_BATTERYCAPACITY:
                        vehicleDataResponse.batteryCapacity = new VehicleDataResponse.BatteryCapacity(value);
                        break;
                    case ITEM_ENGINEOIL_REMAININGLIFE:
                        vehicleDataResponse.remainingEngineOilLife = new VehicleDataResponse.RemainingEngineOilLife(value);
                        break;
                    case ITEM_COOLANTTEMPERATURE:
                        vehicleDataResponse.coolantTemperature = new VehicleDataResponse.CoolantTemperature(value);
                        break;
                    case ITEM_ENGINESPEED:
                        vehicleDataResponse.engineSpeed = new VehicleDataResponse.EngineSpeed(value);
                        break;
                    case ITEM_VEHICLESPEED:
                        vehicleDataResponse.vehicleSpeed = new VehicleDataResponse.VehicleSpeed(value);
                        break;
                    case ITEM_GNSS_POSITION:
                        // A position that did not arrive as a list of floats is replaced by an
                        // empty list with the same time, unit and error, so gpsLocation is always
                        // built from a list.
                        if (!(value instanceof VehicleDataResponse.FloatArrayItem))
                            value = new BaseItem<>(Arrays.asList(), value.getTime(), value.getUnit(), value.getError());
                        vehicleDataResponse.gpsLocation = new VehicleDataResponse.GpsLocation(value);
                        break;
                    case ITEM_ODOMETER:
                        vehicleDataResponse.odometer = new VehicleDataResponse.Odometer(value);
                        break;
                    case ITEM_TYREPRESSUREFRONTLEFT:
                        // The first tyre item to arrive creates tirePressure from its own value,
                        // and every tyre item then sets its corner on that shared object. Because
                        // of the (Float) cast, a tyre value of any other type throws and fails the
                        // merge.
                        if (vehicleDataResponse.tirePressure == null)
                            vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(value);
                        vehicleDataResponse.tirePressure.setFrontLeft((Float) value.getValue());
                        break;
                    case ITEM_TYREPRESSUREFRONTRIGHT:
                        if (vehicleDataResponse.tirePressure == null)
                            vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(value);
                        vehicleDataResponse.tirePressure.setFrontRight((Float) value.getValue());
                        break;
                    case ITEM_TYREPRESSUREREARLEFT:
                        if (vehicleDataResponse.tirePressure == null)
                            vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(value);
                        vehicleDataResponse.tirePressure.setRearLeft((Float) value.getValue());
                        break;
                    case ITEM_TYREPRESSUREREARRIGHT:
                        if (vehicleDataResponse.tirePressure == null)
                            vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(value);
                        vehicleDataResponse.tirePressure.setRearRight((Float) value.getValue());
                        break;
                    case ITEM_DOORS_CLOSE_STATUS:
                        // The status object is created from the first door item and then filled by
                        // decoding that item's bits. Each later door item decodes every position
                        // again, so the last one received decides them all.
                        if (vehicleDataResponse.doorsCloseStatus == null)
                            vehicleDataResponse.doorsCloseStatus = new VehicleDataResponse.DoorsCloseStatus(value);
                        vehicleDataResponse.doorsCloseStatus = getDoorsCloseStatus(vehicleDataResponse.doorsCloseStatus, value);
                        break;
                    case ITEM_DOORS_LOCK_STATUS:
                        // Lock status follows the same pattern as door close status, with the last
                        // lock item received deciding every position.
                        if (vehicleDataResponse.doorsLockStatus == null)
                            vehicleDataResponse.doorsLockStatus = new VehicleDataResponse.DoorsLockStatus(value);
                        vehicleDataResponse.doorsLockStatus = getDoorsLockStatus(vehicleDataResponse.doorsLockStatus, value);
                        break;
                    case ITEM_WINDOWS_CLOSE_STATUS:
                        // Window status follows the same pattern, with the last window item
                        // received deciding every position.
                        if (vehicleDataResponse.windowsStatus == null)
                            vehicleDataResponse.windowsStatus = new VehicleDataResponse.WindowsCloseStatus(value);
                        vehicleDataResponse.windowsStatus = getWindowsCloseStatus(vehicleDataResponse.windowsStatus, value);
                        break;
                    // Items without a dedicated field are appended to generic, so the same item
                    // arriving in two responses appears there twice.
                    default:
                        vehicleDataResponse.generic.add(value);
                }
            }
        }
        return vehicleDataResponse;
    }

    /**
     * Method that parses doors close status array to get the bit info
     *
     * @param doorsCloseStatus doorsCloseStatus object that we want to build
     * @param item             item from which it is coming
     * @return doorsCloseStatus object built
     */
    private static VehicleDataResponse.DoorsCloseStatus getDoorsCloseStatus(VehicleDataResponse.DoorsCloseStatus doorsCloseStatus,
                                                                            BaseItem<Object> item) {
        // Bits 0 to 7 of the value say whether each position is reported, and bits 8 to 15 give
        // its state. For example, 770 has bits 1, 8 and 9 set. Position 1 is reported and its
        // state bit 9 is set, so it becomes OPEN. Position 0 is not reported, so its state bit 8
        // is ignored and it becomes NOT_AVAILABLE, like every other position.
        char[] chars = toPadedBits(item);
        char[] firstChar = Arrays.copyOfRange(chars, 0, 8);
        char[] secondChar = Arrays.copyOfRange(chars, 8, 16);
        // All 8 positions are given a state, including position 7, which applyState ignores for
        // every status type.
        for (int i = 0; i < firstChar.length; i++)
            if (firstChar[i] == '1') {
                if (secondChar[i] == '1')
                    doorsCloseStatus = (DoorsCloseStatus) applyState(doorsCloseStatus, DoorCloseState.OPEN, i);
                else
                    doorsCloseStatus = (DoorsCloseStatus) applyState(doorsCloseStatus, DoorCloseState.CLOSED, i);
            } else
                doorsCloseStatus = (DoorsCloseStatus) applyState(doorsCloseStatus, DoorCloseState.NOT_AVAILABLE, i);
        return doorsCloseStatus;
    }

    /**
     * Method that parses door lock status array to get the bit info
     *
     * @param doorsLockStatus doorsLockStatus object that we want to build
     * @param item            item from which it is coming
     * @return doorsLockStatus object built
     */
    private static VehicleDataResponse.DoorsLockStatus getDoorsLockStatus(VehicleDataResponse.DoorsLockStatus doorsLockStatus,
                                                                          BaseItem<Object> item) {
        // Decoded like door close status, but a set state bit means UNLOCKED and a clear one
        // LOCKED. For example, 257 (bits 0 and 8) leaves position 0 UNLOCKED and the rest
        // NOT_AVAILABLE.
        char[] chars = toPadedBits(item);
        char[] firstChar = Arrays.copyOfRange(chars, 0, 8);
        char[] secondChar = Arrays.copyOfRange(chars, 8, 16);
        for (int i = 0; i < firstChar.length; i++)
            if (firstChar[i] == '1') {
                if (secondChar[i] == '1')
                    doorsLockStatus = (DoorsLockStatus) applyState(doorsLockStatus, DoorLockState.UNLOCKED, i);
                else
                    doorsLockStatus = (DoorsLockStatus) applyState(doorsLockStatus, DoorLockState.LOCKED, i);
            } else
                doorsLockStatus = (DoorsLockStatus) applyState(doorsLockStatus, DoorLockState.NOT_AVAILABLE, i);
        return doorsLockStatus;
    }

    /**
     * Method that parses windows close status array to get the bit info
     *
     * @param windowsCloseStatus windowsCloseStatus object that we want to build
     * @param item               item from which it is coming
     * @return windowsCloseStatus object built
     */
    private static VehicleDataResponse.WindowsCloseStatus getWindowsCloseStatus(VehicleDataResponse.WindowsCloseStatus windowsCloseStatus,
                                                                                BaseItem<Object> item) {
        // Same decoding for windows: a reported position with its state bit set is OPEN, and with
        // it clear is CLOSED. For example, 4 (bit 2 only) leaves position 2 CLOSED and the rest
        // NOT_AVAILABLE.
        char[] chars = toPadedBits(item);
        char[] firstChar = Arrays.copyOfRange(chars, 0, 8);
        char[] secondChar = Arrays.copyOfRange(chars, 8, 16);
        for (int i = 0; i < firstChar.length; i++)
            if (firstChar[i] == '1') {
                if (secondChar[i] == '1')
                    windowsCloseStatus = (WindowsCloseStatus) applyState(windowsCloseStatus, WindowCloseState.OPEN, i);
                else
                    windowsCloseStatus = (WindowsCloseStatus) applyState(windowsCloseStatus, WindowCloseState.CLOSED, i);
            } else
                windowsCloseStatus = (WindowsCloseStatus) applyState(windowsCloseStatus, WindowCloseState.NOT_AVAILABLE, i);
        return windowsCloseStatus;
    }

    /**
     * Method that transforms the value of the item into a 16 character bit array, lowest bit first
     *
     * @param item item to be transformed
     * @return 16 bit array
     */
    private static char[] toPadedBits(BaseItem<Object> item) {
        // A Float is truncated toward zero by intValue, so 770.9 gives 770. Any other value must
        // be an Integer, because casting from Object to int unboxes only an Integer; anything else
        // throws ClassCastException.
        String binary = Integer.toBinaryString(item.getValue() instanceof Float ? ((Float) item.getValue()).intValue() : (int) item.getValue());
        StringBuilder stringBuilder = new StringBuilder(binary);
        // Reversing puts the lowest bit at index 0, so index i holds bit i; for example, 6 is
        // "110", which reversed becomes "011".
        stringBuilder = stringBuilder.reverse();
        // Left-justifying to 16 characters and then turning spaces into '0' fills the high bits
        // with zeros, so "011" becomes "0110000000000000". A value needing more than 16 bits is
        // not cut, and callers read only the first 16 characters.
        String formatted = String.format("%-16s", stringBuilder.toString());
        return formatted.replace(' ', '0').toCharArray();
    }

    /**
     * Method that applies the different states to the objects
     *
     * @param object status object to be updated
     * @param state  state to be set
     * @param i      position of the door or window
     * @return Object
     */
    private static Object applyState(Object object, Object state, int i) {
        // The object is changed in place and the same reference is returned. A state is applied
        // only when its type matches the status object. Positions with no case, 6 and 7 for
        // windows and 7 for doors and locks, leave the object unchanged.
        if (object instanceof WindowsCloseStatus && state instanceof WindowCloseState) {
            switch (i) {
                case 0:
                    ((WindowsCloseStatus) object).setOneWindow((WindowCloseState) state);
                    break;
                case 1:
                    ((WindowsCloseStatus) object).setWindowFrontLeft((WindowCloseState) state);
                    break;
                case 2:
                    ((WindowsCloseStatus) object).setWindowFrontRight((WindowCloseState) state);
                    break;
                case 3:
                    ((WindowsCloseStatus) object).setWindowRearLeft((WindowCloseState) state);
                    break;
                case 4:
                    ((WindowsCloseStatus) object).setWindowRearRight((WindowCloseState) state);
                    break;
                case 5:
                    ((WindowsCloseStatus) object).setRoofOpen((WindowCloseState) state);
                    break;
            }
        }


        // Door positions 0 to 4 follow the window order; 5 is the rear lid and 6 the front lid.
        if (object instanceof DoorsCloseStatus && state instanceof DoorCloseState) {
            switch (i) {
                case 0:
                    ((DoorsCloseStatus) object).setOneDoor((DoorCloseState) state);
                    break;
                case 1:
                    ((DoorsCloseStatus) object).setDoorFrontLeft((DoorCloseState) state);
                    break;
                case 2:
                    ((DoorsCloseStatus) object).setDoorFrontRight((DoorCloseState) state);
                    break;
                case 3:
                    ((DoorsCloseStatus) object).setDoorRearLeft((DoorCloseState) state);
                    break;
                case 4:
                    ((DoorsCloseStatus) object).setDoorRearRight((DoorCloseState) state);
                    break;
                case 5:
                    ((DoorsCloseStatus) object).setRearLid((DoorCloseState) state);
                    break;
                case 6:
                    ((DoorsCloseStatus) object).setFrontLid((DoorCloseState) state);
                    break;
            }
        }

        // Lock positions use the same mapping as door close positions.
        if (object instanceof DoorsLockStatus && state instanceof DoorLockState) {
            switch (i) {
                case 0:
                    ((DoorsLockStatus) object).setOneDoor((DoorLockState) state);
                    break;
                case 1:
                    ((DoorsLockStatus) object).setDoorFrontLeft((DoorLockState) state);
                    break;
                case 2:
                    ((DoorsLockStatus) object).setDoorFrontRight((DoorLockState) state);
                    break;
                case 3:
                    ((DoorsLockStatus) object).setDoorRearLeft((DoorLockState) state);
                    break;
                case 4:
                    ((DoorsLockStatus) object).setDoorRearRight((DoorLockState) state);
                    break;
                case 5:
                    ((DoorsLockStatus) object).setRearLid((DoorLockState) state);
                    break;
                case 6:
                    ((DoorsLockStatus) object).setFrontLid((DoorLockState) state);
                    break;
            }
        }
        return object;
    }

}
