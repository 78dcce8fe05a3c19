// A stand-in for the position tracker's TCP server, for local runs and tests.
// This file holds the listener, the per-unit state (seeded logins, received messages, queued
// commands) and the public API; the wire protocol of one connection is in TrackerConnection.
package stubs.tracker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;

public final class TrackerServer {

    /**
     * One decoded message. Without a position block hasPosition is false and lon/lat/alt are NaN;
     * battery is -1 when absent; params holds the text (6) and int (7) params as strings;
     * blockTypes lists the block types in the order they came.
     */
    public record Received(int time, boolean hasPosition, double lon, double lat, double alt, int speed,
                           int course, int battery, Map<String, String> params, List<Integer> blockTypes) {}

    /** A seeded unit and what the server holds for it; messages and connections under its monitor. */
    static final class Unit {
        final String password;
        final List<Received> messages = new ArrayList<>();
        final Queue<String> commands = new ConcurrentLinkedQueue<>();
        int connections;

        Unit(String password) { this.password = password; }
    }

    final Map<String, Unit> units = new LinkedHashMap<>();
    volatile boolean stopped;
    private final ServerSocket serverSocket = new ServerSocket();
    private final Set<Socket> live = ConcurrentHashMap.newKeySet();
    private final Thread acceptor = daemon(this::acceptLoop);
    private final ExecutorService pool = Executors.newCachedThreadPool(TrackerServer::daemon);

    private TrackerServer(Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("units")) {
            JsonObject o = e.getAsJsonObject();
            units.put(o.get("login").getAsString(), new Unit(o.get("password").getAsString()));
        }
    }

    /** Loads the seed and listens on 127.0.0.1:port (0 picks a free port; see port()). */
    public static TrackerServer start(int port, Path seed) throws IOException {
        TrackerServer server = new TrackerServer(seed);
        server.serverSocket.setReuseAddress(true);
        server.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.acceptor.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: TrackerServer <port> [seed.json]");
            System.exit(2);
        }
        TrackerServer server = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data/tracker-seed.json"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("tracker stand-in on 127.0.0.1:" + server.port() + ", units " + server.units.keySet());
        server.acceptor.join();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listener and every open connection and waits briefly for their threads. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        closeQuietly(serverSocket);
        live.forEach(TrackerServer::closeQuietly);
        pool.shutdownNow();
        try {
            acceptor.join(2000);
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Every message received for the unit so far, in arrival order. */
    public List<Received> messages(String unitLogin) {
        Unit u = unit(unitLogin);
        synchronized (u) { return List.copyOf(u.messages); }
    }

    /** The received messages that carry a position block. */
    public List<Received> positions(String unitLogin) {
        return messages(unitLogin).stream().filter(Received::hasPosition).toList();
    }

    /** Waits until at least count messages were received for the unit; returns whether they were. */
    public boolean awaitMessages(String unitLogin, int count, long timeoutMillis) throws InterruptedException {
        Unit u = unit(unitLogin);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (u) {
            for (long left = timeoutMillis; u.messages.size() < count; left = deadline - System.currentTimeMillis()) {
                if (left <= 0) return false;
                u.wait(left);
            }
            return true;
        }
    }

    /** Whether a connection is currently authenticated as the unit. */
    public boolean connected(String unitLogin) {
        Unit u = unit(unitLogin);
        synchronized (u) { return u.connections > 0; }
    }

    /**
     * Queues a command (sent as 0xFF, UTF-8 text, 0x00) for the unit. It goes out, alone, on a
     * connection authenticated as the unit once that connection is idle; one per idle period.
     */
    public void sendCommand(String unitLogin, String text) {
        if (text.isEmpty() || text.indexOf('\0') >= 0) throw new IllegalArgumentException("empty command or NUL in it");
        unit(unitLogin).commands.add(text);
    }

    void store(Unit u, List<Received> batch) {
        synchronized (u) {
            u.messages.addAll(batch);
            u.notifyAll();
        }
    }

    void attach(Unit u, int delta) {
        synchronized (u) { u.connections += delta; }
    }

    private Unit unit(String login) {
        Unit u = units.get(login);
        if (u == null) throw new IllegalArgumentException("no such unit in the seed: " + login);
        return u;
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = serverSocket.accept();
                live.add(s);
                pool.execute(() -> {
                    try {
                        new TrackerConnection(this, s).run();
                    } finally {
                        closeQuietly(s);
                        live.remove(s);
                    }
                });
            } catch (IOException e) {
                if (stopped) return;
            }
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "tracker-stand-in");
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }
}
