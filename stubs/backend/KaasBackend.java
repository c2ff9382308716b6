/*
 * Runs an HTTPS server on the loopback address that keeps all its state in memory and answers in
 * JSON, except for session tokens. openSession turns a "1$" + base64 request token into a response
 * token carrying this server's url, a random API key and secret, and the EC public key it signs
 * with. Every path other than the root and integrator/sessions needs those two values in the
 * X-Api-Key and X-Api-Secret headers. handle turns the typed failure into its code and message,
 * while route dispatches by method and path under the instance lock, so creating, updating and
 * revoking keys, queuing ECU messages and signing happen one request at a time. The static LIVE
 * list lets vehicle() find a vehicle by Bluetooth name across every started backend until stop
 * removes it. serverContext creates one certificate authority per loaded class and points the
 * JVM's trust store and HttpsURLConnection's default socket factory at it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the KaaS backend (the SDK's REST server) and for the integrator's session server,
 * which can't be had here. An HTTPS server on 127.0.0.1 keeping everything in memory: sessions and
 * the API key/secret each one issued, virtual keys signed with this backend's EC key in the field
 * layout GetVirtualKeysOperation checks, ECU messages per shared device, ECU commands received,
 * push tokens, RTC sync answers and the server time. The vehicles the keys name ({@link Vehicle})
 * are what the BLE vehicle stand-in opens. Run it with {@code --port N} (see {@link #main}).
 */
public final class KaasBackend {

    private static final List<KaasBackend> LIVE = new CopyOnWriteArrayList<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] STORE_PASSWORD = "kaas-backend".toCharArray();
    private static final String TRUST_STORE = "javax.net.ssl.trustStore";
    private static final Pattern KEY_PATH = Pattern.compile("virtual-keys/([^/]+)");
    private static final Pattern DEVICE_PATH = Pattern.compile("shared-devices/([^/]+)/(ecu-messages|rtc-sync)");
    private static final List<String> MODULE_TYPES = Arrays.asList("RABBIT", "SAE", "RCK", "RCK_2", "MOUSE");
    private static HeldCertificate authority;
    private static File authorityPem;

    /**
     * A session opened through {@link #openSession}: the client device key, the key that needs the
     * user's authentication (null without it) and the push token.
     */
    private static final class Session {
        final String secret;
        final String clientKey;
        final String userKey;
        volatile String pushToken;

        Session(String secret, String clientKey, String userKey, String pushToken) {
            this.secret = secret;
            this.clientKey = clientKey;
            this.userKey = userKey;
            this.pushToken = pushToken;
        }
    }

    /** A virtual key as served (VK JSON), the client key it was issued to and its vehicle. */
    private static final class Key {
        final JsonObject json;
        final String clientKey;
        final Vehicle vehicle;

        Key(JsonObject json, String clientKey, Vehicle vehicle) {
            this.json = json;
            this.clientKey = clientKey;
            this.vehicle = vehicle;
        }
    }

    /** An error answered as {@code {"code","message"}} with the code as HTTP status. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final KeyPair backendKeys = newEcKeyPair();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Key> keys = new LinkedHashMap<>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> ecuMessages = new LinkedHashMap<>();
    private long nextId = 1;
    private HttpsServer server;
    private ExecutorService executor;

    private KaasBackend() {
    }

    /** The vehicle of a live backend whose virtual keys name this Bluetooth name, else null. */
    public static Vehicle vehicle(String bluetoothName) {
        for (KaasBackend backend : LIVE) {
            synchronized (backend) {
                for (Vehicle vehicle : backend.vehicles.values()) {
                    if (vehicle.bluetoothName.equals(bluetoothName)) {
                        return vehicle;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts a backend serving HTTPS on 127.0.0.1 (port 0 = any free port) and makes the JVM trust
     * its certificate authority (trust store system properties and HttpsURLConnection's default).
     */
    public static KaasBackend start(int port) {
        KaasBackend backend = new KaasBackend();
        try {
            SSLContext context = serverContext();
            backend.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            backend.server.setHttpsConfigurator(new HttpsConfigurator(context));
            backend.executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "kaas-backend");
                thread.setDaemon(true);
                return thread;
            });
            backend.server.setExecutor(backend.executor);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Could not start the backend stand-in", e);
        }
        LIVE.add(backend);
        return backend;
    }

    private int port() {
        return server.getAddress().getPort();
    }

    /** The URL as the session token carries it: "127.0.0.1:PORT/". */
    public String url() {
        return "127.0.0.1:" + port() + "/";
    }

    public void stop() {
        LIVE.remove(this);
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Stands in for the integrator's server: takes a SessionRequest token ("1$" + base64 JSON with
     * "publicKey", the client device's b64 DER SPKI key, "userAuthenticationPublicKey", the one that
     * needs the user's authentication, if any, and "pushToken") and answers a
     * SessionResponse token ("1$" + base64 JSON) with this server's url, a new API key/secret and the
     * backend public key.
     */
    public String openSession(String requestToken) {
        JsonObject request;
        String clientKey;
        String userKey;
        try {
            String[] parts = requestToken.trim().split("\\$", 2);
            if (!"1".equals(parts[0]) || parts.length < 2) {
                throw new Fail(400, "Unsupported session request token version");
            }
            request = JsonParser.parseString(new String(decodeB64(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            clientKey = ecKey(string(request, "publicKey", true));
            userKey = string(request, "userAuthenticationPublicKey", false);
            userKey = userKey == null ? null : ecKey(userKey);
        } catch (Fail e) {
            throw e;
        } catch (Exception e) {
            throw new Fail(400, "Malformed session request token: " + e.getMessage());
        }
        String apiKey = randomHex(16);
        Session session = new Session(randomHex(32), clientKey, userKey, string(request, "pushToken", false));
        sessions.put(apiKey, session);
        JsonObject clearText = new JsonObject();
        clearText.addProperty("url", url());
        clearText.addProperty("apiKey", apiKey);
        clearText.addProperty("secretKey", session.secret);
        JsonObject response = new JsonObject();
        response.add("clearTextMessage", clearText);
        response.addProperty("backendPublicKey", b64(backendKeys.getPublic().getEncoded()));
        return "1$" + b64(GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    /** A b64 DER SPKI EC public key, in standard base64; throws if it is none. */
    private static String ecKey(String b64) throws Exception {
        byte[] key = decodeB64(b64);
        KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key));
        return b64(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = exchange.getRequestMethod();
            byte[] in = exchange.getRequestBody().readAllBytes();
            if (path.isEmpty()) {
                body = "{}";
            } else if (path.equals("integrator/sessions") && method.equals("POST")) {
                body = openSession(new String(in, StandardCharsets.UTF_8));
            } else {
                Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Api-Key")));
                if (session == null || !session.secret.equals(exchange.getRequestHeaders().getFirst("X-Api-Secret"))) {
                    throw new Fail(401, "Unknown API key or secret");
                }
                synchronized (this) {
                    body = GSON.toJson(route(method, path, exchange.getRequestURI().getRawQuery(), in, session));
                }
            }
        } catch (Fail e) {
            status = e.code;
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            body = GSON.toJson(error);
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"code\":500,\"message\":" + GSON.toJson(String.valueOf(e)) + "}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject route(String method, String path, String query, byte[] in, Session session) {
        JsonObject answer = new JsonObject();
        Matcher key = KEY_PATH.matcher(path);
        Matcher device = DEVICE_PATH.matcher(path);
        if (method.equals("GET") && path.equals("time")) {
            answer.addProperty("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        } else if (method.equals("GET") && path.equals("middleware/public-key")) {
            answer.addProperty("publicKey", b64(backendKeys.getPublic().getEncoded()));
        } else if (method.equals("GET") && path.equals("virtual-keys")) {
            JsonArray list = new JsonArray();
            for (Key k : keys.values()) {
                if (k.clientKey.equals(session.clientKey)) {
                    list.add(k.json);
                }
            }
            answer.add("virtualKeys", list);
        } else if (method.equals("POST") && path.equals("virtual-keys")) {
            answer.add("virtualKey", createKey(parse(in), session));
        } else if (key.matches() && (method.equals("PUT") || method.equals("DELETE"))) {
            Key k = keys.get(key.group(1));
            if (k == null || !k.clientKey.equals(session.clientKey)) {
                throw new Fail(404, "No virtual key " + key.group(1));
            }
            if (method.equals("PUT")) {
                answer.add("virtualKey", updateKey(k, parse(in)));
            } else {
                keys.remove(k.json.get("id").getAsString());
                k.vehicle.clientKeys.remove(k.json.get("id").getAsString());
                addEcuMessage(k.vehicle, "REVOKE_KEY", k);
                answer.addProperty("id", k.json.get("id").getAsString());
                answer.addProperty("revoked", true);
            }
        } else if (method.equals("GET") && device.matches() && device.group(2).equals("ecu-messages")) {
            answer.add("ecuMessages", ecuMessagesOf(Arrays.asList(device.group(1))));
        } else if (method.equals("GET") && path.equals("ecu-messages")) {
            answer.add("ecuMessages", ecuMessagesOf(queryValues(query, "sharedDeviceId")));
        } else if (method.equals("GET") && device.matches()) {
            answer.add("ecuMessage", rtcSync(device.group(1), queryValues(query, "rtcRequestId")));
        } else if (method.equals("POST") && path.equals("ecu-commands")) {
            JsonElement commands = parse(in).get("ecuCommands");
            if (commands == null || !commands.isJsonArray()) {
                throw new Fail(400, "Missing ecuCommands");
            }
            List<Vehicle> targets = new ArrayList<>();
            for (JsonElement command : commands.getAsJsonArray()) {
                Vehicle vehicle = command.isJsonObject() ? vehicles.get(string(command.getAsJsonObject(), "sharedDeviceId", true)) : null;
                if (vehicle == null || decodeB64(string(command.getAsJsonObject(), "encodedCommand", true)).length == 0) {
                    throw new Fail(400, "Unknown shared device or empty command: " + command);
                }
                targets.add(vehicle);
            }
            for (int i = 0; i < targets.size(); i++) {
                targets.get(i).ecuCommands.add(commands.getAsJsonArray().get(i).getAsJsonObject().get("encodedCommand").getAsString());
            }
            answer.addProperty("received", targets.size());
        } else if (method.equals("PUT") && path.equals("client-device")) {
            session.pushToken = string(parse(in), "clientDeviceId", true);
            answer.addProperty("clientDeviceId", session.pushToken);
        } else {
            throw new Fail(404, "No endpoint " + method + " /" + path);
        }
        return answer;
    }

    private JsonObject createKey(JsonObject body, Session session) {
        String sharedDeviceId = string(body, "sharedDeviceId", true);
        String bluetoothName = string(body, "bluetoothName", true);
        String moduleType = body.has("sharedDeviceModuleType") ? string(body, "sharedDeviceModuleType", true) : "RABBIT";
        if (!MODULE_TYPES.contains(moduleType)) {
            throw new Fail(400, "Unknown sharedDeviceModuleType " + moduleType);
        }
        Vehicle vehicle = vehicles.get(sharedDeviceId);
        if (vehicle != null && !vehicle.bluetoothName.equals(bluetoothName)) {
            throw new Fail(400, "Shared device " + sharedDeviceId + " is named " + vehicle.bluetoothName);
        }
        JsonObject vk = new JsonObject();
        String id = "vk-" + nextId++;
        vk.addProperty("id", id);
        vk.addProperty("version", 0);
        vk.addProperty("sharedDeviceId", sharedDeviceId);
        vk.addProperty("sharedDeviceModuleType", moduleType);
        vk.addProperty("bluetoothName", bluetoothName);
        vk.addProperty("ecuMessageVersion", 1);
        vk.addProperty("clientDeviceNumberOfActionsAllowed", 0);
        vk.addProperty("clientDeviceActionsAllowed", "");
        vk.addProperty("flagClientDevicePublicKeyOnline", false);
        applyRequest(vk, body);
        if (!body.has("validityStartDate") || !body.has("validityEndDate")) {
            throw new Fail(400, "Missing validityStartDate or validityEndDate");
        }
        if (vehicle == null) {
            vehicle = new Vehicle(bluetoothName, sharedDeviceId);
            vehicles.put(sharedDeviceId, vehicle);
            addEcuMessage(vehicle, "INIT", null);
        }
        vk.addProperty("sharedDevicePublicKey", b64(vehicle.keyPair.getPublic().getEncoded()));
        vk.addProperty("slotId", vehicle.clientKeys.size() + 1);
        Key key = new Key(vk, session.clientKey, vehicle);
        keys.put(id, key);
        // The vehicle learns the key the flag selects: on, the client device key; off, the key that
        // needs the user's authentication (the client device key in a session without one).
        boolean online = vk.get("flagClientDevicePublicKeyOnline").getAsBoolean();
        vehicle.clientKeys.put(id, decodeB64(online || session.userKey == null ? session.clientKey : session.userKey));
        return updateKey(key, new JsonObject());
    }

    /** Applies an update body, moves version and serial on, signs again and queues an ECU message. */
    private JsonObject updateKey(Key key, JsonObject body) {
        applyRequest(key.json, body);
        key.json.addProperty("version", key.json.get("version").getAsInt() + 1);
        key.json.addProperty("serialNumber", nextId++);
        key.json.addProperty("signatureMiddleware", b64(sign(signedFields(key.json))));
        addEcuMessage(key.vehicle, key.json.get("version").getAsInt() == 1 ? "ADD_KEY" : "UPDATE_KEY", key);
        return key.json;
    }

    private static void applyRequest(JsonObject vk, JsonObject body) {
        try {
            for (String name : new String[]{"validityStartDate", "validityEndDate"}) {
                if (body.has(name)) {
                    vk.addProperty(name, body.get(name).getAsLong());
                }
            }
            if (body.has("accessDeviceNumberOfActionsAllowed")) {
                vk.addProperty("clientDeviceNumberOfActionsAllowed", body.get("accessDeviceNumberOfActionsAllowed").getAsInt());
            }
            if (body.has("accessDeviceActionsAllowed")) {
                vk.addProperty("clientDeviceActionsAllowed", body.get("accessDeviceActionsAllowed").getAsString());
            }
            if (body.has("flagAccessDevicePublicKeyOnline")) {
                vk.addProperty("flagClientDevicePublicKeyOnline", body.get("flagAccessDevicePublicKeyOnline").getAsBoolean());
            }
        } catch (RuntimeException e) {
            throw new Fail(400, "Malformed virtual key field: " + e.getMessage());
        }
    }

    /** The bytes GetVirtualKeysOperation verifies, in its order (numbers big-endian). */
    private static byte[] signedFields(JsonObject vk) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(vk.get("id").getAsString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) vk.get("serialNumber").getAsLong()).array());
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) vk.get("validityStartDate").getAsLong()).array());
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) vk.get("validityEndDate").getAsLong()).array());
        out.writeBytes(vk.get("sharedDeviceId").getAsString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(vk.get("bluetoothName").getAsString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(decodeB64(vk.get("sharedDevicePublicKey").getAsString()));
        out.write(vk.get("ecuMessageVersion").getAsInt());
        out.write(vk.get("flagClientDevicePublicKeyOnline").getAsBoolean() ? 1 : 0);
        out.writeBytes(vk.get("clientDeviceActionsAllowed").getAsString().getBytes(StandardCharsets.UTF_8));
        out.writeBytes(ByteBuffer.allocate(4).putInt(vk.get("clientDeviceNumberOfActionsAllowed").getAsInt()).array());
        return out.toByteArray();
    }

    /** Queues for the shared device an ECU message (b64 of a JSON text) telling it of the change. */
    private void addEcuMessage(Vehicle vehicle, String operation, Key key) {
        List<JsonObject> messages = ecuMessages.computeIfAbsent(vehicle.sharedDeviceId, id -> new ArrayList<>());
        JsonObject content = new JsonObject();
        content.addProperty("operation", operation);
        content.addProperty("serialNumber", messages.size() + 1);
        content.addProperty("bluetoothName", vehicle.bluetoothName);
        if (key != null) {
            content.addProperty("virtualKeyId", key.json.get("id").getAsString());
            content.addProperty("version", key.json.get("version").getAsInt());
            content.addProperty("clientDevicePublicKey", key.clientKey);
        }
        messages.add(ecuMessage(vehicle.sharedDeviceId, messages.size() + 1, GSON.toJson(content).getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject ecuMessage(String sharedDeviceId, long serialNumber, byte[] content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId++);
        message.addProperty("serialNumber", serialNumber);
        message.addProperty("sharedDeviceId", sharedDeviceId);
        message.addProperty("encodedMessage", b64(content));
        return message;
    }

    private JsonArray ecuMessagesOf(List<String> sharedDeviceIds) {
        JsonArray list = new JsonArray();
        for (String sharedDeviceId : sharedDeviceIds) {
            for (JsonObject message : ecuMessages.getOrDefault(sharedDeviceId, new ArrayList<>())) {
                list.add(message);
            }
        }
        return list;
    }

    /** RTC sync: an ECU message holding seed | server time ms (8 bytes) | backend signature of both. */
    private JsonObject rtcSync(String sharedDeviceId, List<String> seeds) {
        if (!vehicles.containsKey(sharedDeviceId)) {
            throw new Fail(404, "Unknown shared device " + sharedDeviceId);
        }
        if (seeds.size() != 1 || decodeB64(seeds.get(0)).length == 0) {
            throw new Fail(400, "Missing rtcRequestId");
        }
        byte[] seed = decodeB64(seeds.get(0));
        byte[] signed = ByteBuffer.allocate(seed.length + 8).put(seed).putLong(System.currentTimeMillis()).array();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.writeBytes(signed);
        content.writeBytes(sign(signed));
        return ecuMessage(sharedDeviceId, 0, content.toByteArray());
    }

    private byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(backendKeys.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject parse(byte[] in) {
        try {
            return JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "Malformed JSON body");
        }
    }

    private static String string(JsonObject object, String name, boolean required) {
        JsonElement value = object.get(name);
        if (value != null && value.isJsonPrimitive()) {
            return value.getAsString();
        }
        if (required || (value != null && !value.isJsonNull())) {
            throw new Fail(400, "Missing or malformed field " + name);
        }
        return null;
    }

    private static List<String> queryValues(String rawQuery, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(name)) {
                // A plain "+" is kept as is: the values are ids and base64 text, never spaces.
                values.add(URLDecoder.decode(nameValue[1].replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static KeyPair newEcKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Standard or URL-safe base64, line breaks allowed (Android's Base64.DEFAULT wraps lines). */
    private static byte[] decodeB64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text.replace('-', '+').replace('_', '/'));
        } catch (RuntimeException e) {
            throw new Fail(400, "Malformed base64");
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The server's TLS context: one certificate authority per JVM (class loader), a server
     * certificate for 127.0.0.1 and localhost, and a trust store file holding the authority, set as
     * the JVM's trust store (an earlier trust store written here keeps its entries).
     */
    private static synchronized SSLContext serverContext() throws Exception {
        if (authority == null) {
            authority = new HeldCertificate.Builder().certificateAuthority(0).commonName("KaaS backend stand-in CA").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            String previous = System.getProperty(TRUST_STORE);
            if (previous != null && previous.equals(System.getProperty("backend.trustStore"))) {
                try (FileInputStream stream = new FileInputStream(previous)) {
                    trust.load(stream, STORE_PASSWORD);
                }
            } else {
                trust.load(null, null);
            }
            trust.setCertificateEntry("kaas-backend-ca-" + trust.size(), authority.certificate());
            File file = Files.createTempFile("kaas-backend-trust", ".p12").toFile();
            file.deleteOnExit();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                trust.store(stream, STORE_PASSWORD);
            }
            authorityPem = Files.createTempFile("kaas-backend-ca", ".pem").toFile();
            authorityPem.deleteOnExit();
            Files.write(authorityPem.toPath(), authority.certificatePem().getBytes(StandardCharsets.US_ASCII));
            System.setProperty(TRUST_STORE, file.getPath());
            System.setProperty("backend.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        }
        HeldCertificate server = new HeldCertificate.Builder().commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost").signedBy(authority).build();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", server.keyPair().getPrivate(), STORE_PASSWORD, new Certificate[]{server.certificate(), authority.certificate()});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Runs the backend until stopped: {@code --port N} (default 8443). Writes the certificate
     * authority as PEM to {@code --ca-pem FILE} (default target/kaas-backend-ca.pem) for curl.
     */
    public static void main(String[] args) throws Exception {
        int port = 8443;
        Path pem = Paths.get("target", "kaas-backend-ca.pem");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--ca-pem")) {
                pem = Paths.get(args[i + 1]);
            }
        }
        KaasBackend backend = start(port);
        if (pem.getParent() != null) {
            Files.createDirectories(pem.getParent());
        }
        Files.copy(authorityPem.toPath(), pem, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("KaaS backend stand-in on https://" + backend.url() + " (CA certificate: " + pem + ")");
        Thread.currentThread().join();
    }
}
