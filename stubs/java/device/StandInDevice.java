/*
 * STAND-IN, NOT PART OF THE APP: a plain stand-in for the networked music player the app remote-controls.
 * It is a socket.io server (netty-socketio) on 127.0.0.1:3000 that keeps the player's state in memory and
 * answers the app's events from it. Used by the tests and the start example only; no real device is rebuilt here.
 *
 * System properties: device.host (default 127.0.0.1), device.port (3000), device.uuid, device.name
 * (the UUID and name its DNS-SD announcement carries; the tests play that announcement themselves).
 *
 * The answers are split by area: PlayerArea (playback and queue), LibraryArea (browse, search, playlists,
 * web radio favourites), SettingsArea (settings pages, system, updates, NAS shares, alarms), PluginArea (plugins).
 * Their data files are in stubs/resources/device/.
 */
package device;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInDevice {

    /** What an area does with one event: {@code arg} is null when the app sent no argument. */
    public interface Handler {
        void handle(SocketIOClient client, Object arg);
    }

    private final String host;
    private final int port;
    private final String uuid;
    private final SocketIOServer server;
    private final ScheduledExecutorService clock;
    private final Map<String, List<Object>> received = new HashMap<>();

    private final PlayerArea player;
    private final LibraryArea library;
    private final SettingsArea settings;
    private final PluginArea plugins;

    /** Starts the device on device.host / device.port (default 127.0.0.1:3000). */
    public static StandInDevice start() {
        return start(System.getProperty("device.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("device.port", "3000")));
    }

    public static StandInDevice start(String host, int port) {
        StandInDevice device = new StandInDevice(host, port);
        try {
            device.server.start();
        } catch (RuntimeException e) {
            device.clock.shutdownNow();
            throw e;
        }
        return device;
    }

    private StandInDevice(String host, int port) {
        this.host = host;
        this.port = port;
        this.uuid = System.getProperty("device.uuid", "5e1f0c2a-7d4b-4c1e-9a35-0d2b6f7a8c91");

        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: when a new app socket upgraded to websocket while its first emits were under way,
        // the upgrade now and then never finished and those emits stayed in the app's socket for ever
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);

        clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in device clock");
            t.setDaemon(true);
            return t;
        });

        library = new LibraryArea(this, load("library.json"));
        plugins = new PluginArea(this, load("plugins.json"));
        settings = new SettingsArea(this, load("settings.json"));
        player = new PlayerArea(this);

        String name = System.getProperty("device.name");
        if (name != null) settings.setPlayerName(name);

        clock.scheduleAtFixedRate(() -> { synchronized (this) { player.tick(); } }, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        clock.shutdownNow();
        server.stop();
    }

    /** The UUID of the DNS-SD announcement (TXT attribute "UUID"). */
    public String uuid() { return uuid; }

    /** The player name of the DNS-SD announcement (its name TXT attribute); it follows the settings page. */
    public synchronized String name() { return settings.playerName(); }

    public String host() { return host; }

    public int port() { return port; }

    public PlayerArea player() { return player; }

    public LibraryArea library() { return library; }

    public SettingsArea settings() { return settings; }

    public PluginArea plugins() { return plugins; }

    /** The arguments the app sent with this event, oldest first (null for an event sent without argument). */
    public synchronized List<Object> received(String event) {
        List<Object> args = received.get(event);
        return args == null ? new ArrayList<>() : new ArrayList<>(args);
    }

    /** How many app sockets are connected now. */
    public int clients() { return server.getAllClients().size(); }

    /** Pushes an event to every connected app, e.g. pushBrowseSources after a sign-in played by a test. */
    public synchronized void broadcast(String event, Object... data) {
        Object[] copies = new Object[data.length];
        for (int i = 0; i < data.length; i++) copies[i] = copy(data[i]);
        server.getBroadcastOperations().sendEvent(event, copies);
    }

    // ---- used by the areas ----

    void on(String event, Handler handler) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            synchronized (StandInDevice.this) {
                received.computeIfAbsent(event, k -> new ArrayList<>()).add(copy(data));
                try {
                    handler.handle(client, data);
                } catch (RuntimeException e) {
                    System.err.println("stand-in device: " + event + " " + data + " failed");
                    e.printStackTrace();
                }
            }
        });
    }

    /** Sends to the one app connection that asked (a copy: the state may change before it is written out). */
    void send(SocketIOClient client, String event, Object... data) {
        Object[] copies = new Object[data.length];
        for (int i = 0; i < data.length; i++) copies[i] = copy(data[i]);
        client.sendEvent(event, copies);
    }

    /** Runs a step later on the device's clock thread, e.g. the progress messages of an install. */
    void later(long millis, Runnable step) {
        clock.schedule(() -> { synchronized (this) { step.run(); } }, millis, TimeUnit.MILLISECONDS);
    }

    // ---- small helpers for the Maps and Lists that carry the app's JSON ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> load(String file) {
        try (InputStream in = StandInDevice.class.getResourceAsStream("/device/" + file)) {
            if (in == null) throw new IllegalStateException("missing data file device/" + file);
            return new ObjectMapper().readValue(in, LinkedHashMap.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read device/" + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) value) out.add(copy(o));
            return out;
        }
        return value;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The argument as an object (a JSONObject from the app arrives as a Map); empty when it is something else. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object arg) {
        return arg instanceof Map ? (Map<String, Object>) arg : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(value)) if (o instanceof Map) out.add((Map<String, Object>) o);
        return out;
    }

    static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    static String str(Object value, String otherwise) {
        return value == null ? otherwise : String.valueOf(value);
    }

    /** A number sent as a number or as a string ("73"); {@code otherwise} when it is neither. */
    static int num(Object value, int otherwise) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
        return otherwise;
    }

    static boolean bool(Object value) {
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }
}
