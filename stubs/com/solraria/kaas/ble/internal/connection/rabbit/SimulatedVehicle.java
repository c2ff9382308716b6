package com.solraria.kaas.ble.internal.connection.rabbit;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vehicle itself (a device that can't be had): one simulated car per BLE name for
 * the JVM. It serves the vehicle resources (time/st, time/seed, se/set, se/msg_id, se/get,
 * vd/items, vd/read, vd/subscribe), pushes notifications (time/st, se/get/N, vd/changed) and
 * executes the commands that arrive over the secure channel (0x01 lock, 0x02 unlock).
 */
public final class SimulatedVehicle {
    private static final Map<String, SimulatedVehicle> VEHICLES = new ConcurrentHashMap<>();

    private static final byte TIME_SYNCHRONISED = 0;
    private static final byte TIME_ACCEPTABLE = 1;
    private static final byte COMMAND_LOCK = 0x01;
    private static final byte COMMAND_UNLOCK = 0x02;
    private static final byte ERROR_UNKNOWN_COMMAND = 0x01;

    private static final String DOORS_LOCK = "ITEM_DOORS_LOCK_STATUS";
    private static final String DOORS_CLOSE = "ITEM_DOORS_CLOSE_STATUS";
    private static final String WINDOWS_CLOSE = "ITEM_WINDOWS_CLOSE_STATUS";
    private static final String FUEL = "ITEM_FUELLEVEL";
    private static final String ODOMETER = "ITEM_ODOMETER";
    private static final String POSITION = "ITEM_GNSS_POSITION";

    private final String bluetoothName;
    private final Gson gson = new Gson();
    private final FlowableProcessor<Response> notifications = PublishProcessor.<Response>create().toSerialized();
    private final SecureRandom random = new SecureRandom();
    // The clock ran since its last sync: good enough, a sync is welcome.
    private byte timeStatus = TIME_ACCEPTABLE;
    private byte[] seed;
    private long lastSerial;
    private boolean locked = true;
    // Low byte: doors (windows) present; high byte: those open. All closed.
    private final int doorsClose = 0x000F;
    private final int windowsClose = 0x000F;
    private final float fuelLevel = 63.5f;
    private final float odometer = 12840.2f;
    private final List<Float> position = Arrays.asList(48.1374f, 11.5755f);
    private final Deque<byte[]> ecuCommands = new ArrayDeque<>();
    private final Set<String> subscribed = new HashSet<>();

    private SimulatedVehicle(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public static SimulatedVehicle forName(String bluetoothName) {
        return VEHICLES.computeIfAbsent(bluetoothName, SimulatedVehicle::new);
    }

    public Flowable<Response> notifications() {
        return notifications;
    }

    /** Serves a request on one of the vehicle resources. */
    public Response handle(Request request) {
        String resource = request.getResource();
        byte[] body = request.getBody();
        List<Response> pushed = new ArrayList<>();
        Response response;
        synchronized (this) {
            if (body == null) {
                response = get(resource);
            } else {
                response = post(resource, body, pushed);
            }
        }
        for (Response notification : pushed) {
            notifications.onNext(notification);
        }
        return response;
    }

    private Response get(String resource) {
        switch (resource) {
            case "time/st":
                return ok(resource, new byte[]{timeStatus});
            case "time/seed":
                seed = new byte[16];
                random.nextBytes(seed);
                return ok(resource, seed);
            case "se/msg_id":
                return ok(resource, ByteBuffer.allocate(4).putInt((int) lastSerial).array());
            case "vd/items":
                return ok(resource, gson.toJson(values().keySet()).getBytes(StandardCharsets.UTF_8));
            default:
                if (resource.equals("se/get") || resource.matches("se/get/[1-9]+")) {
                    byte[] command = ecuCommands.poll();
                    return command != null ? ok(resource, command) : error(resource, SegProtocolError.NOT_FOUND);
                }
                return error(resource, SegProtocolError.NOT_FOUND);
        }
    }

    private Response post(String resource, byte[] body, List<Response> pushed) {
        switch (resource) {
            case "se/set":
                return applyEcuMessage(body, pushed) ? ok(resource, new byte[0]) : error(resource, SegProtocolError.BAD_REQUEST);
            case "vd/read": {
                List<String> items = readItems(body);
                if (items == null) {
                    return error(resource, SegProtocolError.BAD_REQUEST);
                }
                return ok(resource, gson.toJson(entries(items)).getBytes(StandardCharsets.UTF_8));
            }
            case "vd/subscribe": {
                List<String> items = readItems(body);
                if (items == null) {
                    return error(resource, SegProtocolError.BAD_REQUEST);
                }
                subscribed.addAll(items);
                return ok(resource, new byte[0]);
            }
            default:
                return error(resource, SegProtocolError.NOT_FOUND);
        }
    }

    /**
     * Applies an RTC sync answering the last seed (seed | server time ms, 8 bytes | signature): the
     * clock is then synchronised; or an ECU message for this car (a UTF-8 JSON text with its
     * "serialNumber" and "bluetoothName"), whose serial is remembered.
     */
    private boolean applyEcuMessage(byte[] message, List<Response> pushed) {
        if (seed != null && message.length > seed.length + 8
                && Arrays.equals(Arrays.copyOf(message, seed.length), seed)) {
            seed = null;
            timeStatus = TIME_SYNCHRONISED;
            pushed.add(ok("time/st", new byte[]{timeStatus}));
            return true;
        }
        try {
            JsonObject content = JsonParser.parseString(new String(message, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!bluetoothName.equals(content.get("bluetoothName").getAsString())) {
                return false;
            }
            lastSerial = content.get("serialNumber").getAsLong();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Executes a command that came over the secure channel and returns the reply: the command
     * byte, then 00 90 on success, else an error status and an error code.
     */
    public byte[] command(byte[] command) {
        byte code = command.length > 0 ? command[0] : 0;
        List<Response> pushed = new ArrayList<>();
        synchronized (this) {
            if (code != COMMAND_LOCK && code != COMMAND_UNLOCK) {
                return new byte[]{code, 0x6D, 0x00, ERROR_UNKNOWN_COMMAND};
            }
            boolean wasLocked = locked;
            locked = code == COMMAND_LOCK;
            // The car logs each executed command for the backend and announces how many wait.
            ecuCommands.add(ByteBuffer.allocate(11).put(code).put((byte) 0x00).put((byte) 0x90)
                    .putLong(System.currentTimeMillis()).array());
            pushed.add(ok("se/get/" + Math.min(9, ecuCommands.size()), new byte[0]));
            if (wasLocked != locked && subscribed.contains(DOORS_LOCK)) {
                pushed.add(ok("vd/changed", gson.toJson(entries(java.util.Collections.singletonList(DOORS_LOCK)))
                        .getBytes(StandardCharsets.UTF_8)));
            }
        }
        for (Response notification : pushed) {
            notifications.onNext(notification);
        }
        return new byte[]{code, 0x00, (byte) 0x90};
    }

    private Map<String, Object[]> values() {
        Map<String, Object[]> values = new LinkedHashMap<>();
        values.put(DOORS_LOCK, new Object[]{locked ? 0x000F : 0x0F0F, ""});
        values.put(DOORS_CLOSE, new Object[]{doorsClose, ""});
        values.put(WINDOWS_CLOSE, new Object[]{windowsClose, ""});
        values.put(FUEL, new Object[]{fuelLevel, "%"});
        values.put(ODOMETER, new Object[]{odometer, "km"});
        values.put(POSITION, new Object[]{position, "deg"});
        return values;
    }

    /** The read answer for the items the car holds, e.g. {"ITEM_FUELLEVEL":[{value,timestamp,unit,error}]}. */
    private Map<String, List<Map<String, Object>>> entries(List<String> items) {
        Map<String, Object[]> values = values();
        Map<String, List<Map<String, Object>>> entries = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (String item : items) {
            Object[] value = values.get(item);
            if (value != null) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("value", value[0]);
                entry.put("timestamp", now);
                entry.put("unit", value[1]);
                entry.put("error", 0);
                entries.put(item, java.util.Collections.singletonList(entry));
            }
        }
        return entries;
    }

    private List<String> readItems(byte[] body) {
        try {
            return gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<List<String>>() { }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Response ok(String resource, byte[] content) {
        return new Response(resource, SegProtocolError.NO_ERROR, content);
    }

    private static Response error(String resource, SegProtocolError error) {
        return new Response(resource, error, new byte[0]);
    }
}
