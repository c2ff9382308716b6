/*
 * Drives vehicle data over a RABBIT-type connection's transfer service: SDK item codes become a
 * JSON array of Item names posted as UTF-8, and each reply's JSON body is decoded into Items or a
 * SynthesisResponse. Every reply passes content before parsing, so an error code becomes a stream
 * error. The helpers are static and keep no state, so one instance serves any connection.
 */
package com.solraria.kaas.library.internal.vehicledata;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Vehicle data over the vehicle's resources: {@code vd/items} lists the items the vehicle holds,
 * {@code vd/read} reads items and {@code vd/subscribe} asks for {@code vd/changed} notifications.
 * Items are named by their {@link Item} constant, values travel as UTF-8 JSON.
 */
abstract class TransferVehicleDataController implements VehicleDataController {
    private static final URI ITEMS_URI = URI.create("vd/items");
    private static final URI READ_URI = URI.create("vd/read");
    private static final URI SUBSCRIBE_URI = URI.create("vd/subscribe");
    /**
     * A plain resource string for the notification builder, with the slash escaped, unlike the URI
     * constants.
     */
    private static final String CHANGED_RESOURCE = "vd\\/changed";

    @Override
    public Single<List<Item>> discoverVehicleData(KaasBleConnection connection) {
        // GET with no body; the reply is a JSON array of Item names.
        return transferService(connection).send(new Request.Builder(ITEMS_URI).get().build())
                .map(response -> {
                    List<Item> items = new ArrayList<>();
                    for (JsonElement name : JsonParser.parseString(content(response)).getAsJsonArray()) {
                        // Unknown names are skipped, so items this SDK lacks shorten the list
                        // instead of failing it.
                        Item item = itemNamed(name.getAsString());
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                });
    }

    @Override
    public Single<SynthesisResponse> readVehicleData(KaasBleConnection connection, SynthesisRequest request) {
        return transferService(connection).send(new Request.Builder(READ_URI).post(itemNames(request)).build())
                .map(response -> toSynthesisResponse(content(response)));
    }

    @Override
    public Flowable<SynthesisResponse> observeVehicleData(KaasBleConnection connection, SynthesisChangedRequest request) {
        TransferService transferService = transferService(connection);
        // content still runs so an error code fails the merged stream; ignoreElement keeps only
        // completion or error.
        Completable subscription = transferService.send(new Request.Builder(SUBSCRIBE_URI).post(itemNames(request)).build())
                .map(TransferVehicleDataController::content)
                .ignoreElement();
        // Both sources start on subscription; notifications decode like a read reply, and the
        // merge completes only after both complete.
        return transferService.observeResource(new Notification.Builder(CHANGED_RESOURCE).build())
                .map(response -> toSynthesisResponse(content(response)))
                .mergeWith(subscription);
    }

    private static TransferService transferService(KaasBleConnection connection) {
        // Any KaasBleConnection that is not a RabbitBleConnection throws ClassCastException here,
        // before a request is built.
        return ((RabbitBleConnection) connection).getTransferService();
    }

    private static String content(Response response) throws Exception {
        // Thrown inside map, the exception reaches the subscriber as onError, and the JSON parser
        // never sees an error reply.
        if (!response.getErrorCode().isSuccessful()) {
            throw new KaaSBleException("Vehicle data request failed: " + response.getErrorCode());
        }
        return new String(response.getContent(), StandardCharsets.UTF_8);
    }

    private static byte[] itemNames(SynthesisRequest request) {
        JsonArray names = new JsonArray();
        // Codes matching no Item add nothing and a repeated code is named twice; if no code
        // matches, the body is [].
        for (Integer code : request.getItemList()) {
            for (Item item : Item.values()) {
                if (item.getValue() == code) {
                    names.add(item.name());
                }
            }
        }
        return names.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Item itemNamed(String name) {
        for (Item item : Item.values()) {
            // Exact, case-sensitive name match; null means an unknown item, which callers skip.
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }

    private static SynthesisResponse toSynthesisResponse(String json) {
        // EnumMap keys iterate in Item declaration order, not JSON order.
        Map<Item, List<SynthesisObject>> items = new EnumMap<>(Item.class);
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            Item item = itemNamed(entry.getKey());
            if (item == null) {
                continue;
            }
            List<SynthesisObject> values = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                // Missing timestamp or error default to 0, unit is null when absent or JSON null,
                // and a missing value gives null.
                values.add(new SynthesisObject(toValue(object.get("value")),
                        object.has("timestamp") ? object.get("timestamp").getAsLong() : 0L,
                        object.has("unit") && !object.get("unit").isJsonNull() ? object.get("unit").getAsString() : null,
                        object.has("error") ? object.get("error").getAsInt() : 0));
            }
            items.put(item, values);
        }
        return new SynthesisResponse(items);
    }

    /**
     * A JSON number with a fraction or exponent is a Float, else an Integer (a Long when it does
     * not fit); an array is a List of Float.
     */
    private static Object toValue(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // Elements are read as floats whatever their form, so [1, 2.5] becomes [1.0, 2.5].
        if (value.isJsonArray()) {
            List<Float> list = new ArrayList<>();
            for (JsonElement element : value.getAsJsonArray()) {
                list.add(element.getAsFloat());
            }
            return list;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        // The text decides: "1.5" and "1e3" give Float, "42" gives Integer 42, and "3000000000",
        // past the int range, gives Long.
        String number = primitive.getAsString();
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return primitive.getAsFloat();
        }
        long longValue = primitive.getAsLong();
        // Casting to int and back matches only inside the int range.
        if (longValue == (int) longValue) {
            return (int) longValue;
        }
        return longValue;
    }
}
