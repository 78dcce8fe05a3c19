// A stand-in for the position tracker's TCP server, for local runs and tests.
// This file is the wire protocol of one connection. Client -> server frames: int32 BE L, id byte,
// type byte (type | 0x10), L-2 body bytes. Replies are [id][result] with no length header.
// Server commands are 0xFF, UTF-8 text, 0x00, written alone and only while the connection is idle.
package stubs.tracker;

import java.io.*;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.InflaterInputStream;

final class TrackerConnection {

    static final int TYPE_AUTH = 0x11;
    static final int QUIET_MS = 100;           // quiet time before a command, and from a command to an ack

    private final TrackerServer server;
    private final Socket socket;
    private byte[] buf = new byte[8192];
    private int len;
    private TrackerServer.Unit unit;
    private long lastTraffic = System.currentTimeMillis();
    private long lastCommand;

    TrackerConnection(TrackerServer server, Socket socket) {
        this.server = server; this.socket = socket;
    }

    void run() {
        try {
            socket.setSoTimeout(25);
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] chunk = new byte[8192];
            while (!server.stopped) {
                int n;
                try { n = in.read(chunk); } catch (SocketTimeoutException e) { n = 0; }
                if (n < 0) return;
                long now = System.currentTimeMillis();
                if (n > 0) {
                    append(chunk, n);
                    lastTraffic = now;
                } else if (len == 0 && unit != null && now - lastTraffic >= QUIET_MS) {
                    sendOneCommand(out);
                }
                while (len >= 4) {
                    int l = ByteBuffer.wrap(buf, 0, 4).getInt();
                    if (len < 4 + l) break;
                    byte id = buf[4];
                    int type = buf[5] & 0xFF;
                    byte[] body = Arrays.copyOfRange(buf, 6, 4 + l);
                    System.arraycopy(buf, 4 + l, buf, 0, len - 4 - l);
                    len -= 4 + l;
                    byte result = type == TYPE_AUTH ? auth(body) : batch(body);
                    long wait = lastCommand + QUIET_MS - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                    out.write(new byte[]{id, result});
                    out.flush();
                    lastTraffic = System.currentTimeMillis();
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // peer went away or the server is stopping
        } finally {
            if (unit != null) server.attach(unit, -1);
        }
    }

    /** Body: login, 0x00, password, 0x00. Result 0 OK, 1 no such unit, 2 bad password. */
    private byte auth(byte[] body) {
        int a = indexOfZero(body, 0);
        int b = indexOfZero(body, a + 1);
        String login = new String(body, 0, a, StandardCharsets.UTF_8);
        String password = new String(body, a + 1, b - a - 1, StandardCharsets.UTF_8);
        TrackerServer.Unit u = server.units.get(login);
        byte result = u == null ? (byte) 1 : u.password.equals(password) ? (byte) 0 : (byte) 2;
        if (unit != null) server.attach(unit, -1);
        unit = result == 0 ? u : null;
        if (unit != null) server.attach(unit, +1);
        return result;
    }

    /** Body: a zlib stream of messages back to back. Result: the number of messages stored. */
    private byte batch(byte[] body) throws IOException {
        byte[] raw = inflate(body);
        ByteBuffer bb = ByteBuffer.wrap(raw);
        List<TrackerServer.Received> messages = new ArrayList<>();
        while (bb.hasRemaining()) {
            int n = bb.getInt();
            int end = bb.position() + n;
            messages.add(message(bb.getInt(bb.position()), bb.slice(bb.position() + 4, n - 4)));
            bb.position(end);
        }
        server.store(unit, messages);
        return (byte) messages.size();
    }

    private static TrackerServer.Received message(int time, ByteBuffer blocks) {
        boolean hasPosition = false;
        double lon = Double.NaN, lat = Double.NaN, alt = Double.NaN;
        int speed = 0, course = 0, battery = -1;
        Map<String, String> params = new LinkedHashMap<>();
        List<Integer> types = new ArrayList<>();
        while (blocks.hasRemaining()) {
            int type = blocks.get() & 0xFF;
            int length = blocks.getInt();
            ByteBuffer p = blocks.slice(blocks.position(), length);
            blocks.position(blocks.position() + length);
            types.add(type);
            switch (type) {
                case 1 -> {
                    hasPosition = true;
                    lon = p.getDouble(); lat = p.getDouble(); alt = p.getDouble();
                    speed = p.getShort(); course = p.getShort();
                }
                case 5 -> {
                    battery = p.get() & 0xFF;
                }
                case 6, 7, 9 -> {
                    byte[] a = new byte[length];
                    p.get(a);
                    int z = indexOfZero(a, 0);
                    String name = new String(a, 0, z, StandardCharsets.UTF_8);
                    if (type == 6) params.put(name, new String(a, z + 1, length - z - 1, StandardCharsets.UTF_8));
                    if (type == 7) params.put(name, Integer.toString(ByteBuffer.wrap(a, z + 1, 4).getInt()));
                }
                default -> { } // 2 LBS, 3 provider, 4 and 8 are taken as they are
            }
        }
        return new TrackerServer.Received(time, hasPosition, lon, lat, alt, speed, course, battery,
                Map.copyOf(params), List.copyOf(types));
    }

    private static byte[] inflate(byte[] body) throws IOException {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body))) {
            return in.readAllBytes();
        }
    }

    /** Writes at most one queued command, alone, and counts it as traffic so the next waits. */
    private void sendOneCommand(OutputStream out) throws IOException {
        String text = unit.commands.poll();
        if (text == null) return;
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        try {
            out.write(ByteBuffer.allocate(t.length + 2).put((byte) 0xFF).put(t).put((byte) 0).array());
            out.flush();
        } catch (IOException e) {
            unit.commands.add(text); // keep it for the unit's next connection
            throw e;
        }
        lastCommand = lastTraffic = System.currentTimeMillis();
    }

    private void append(byte[] chunk, int n) {
        if (len + n > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
        System.arraycopy(chunk, 0, buf, len, n);
        len += n;
    }

    private static int indexOfZero(byte[] a, int from) {
        for (int i = from; i < a.length; i++) if (a[i] == 0) return i;
        return -1;
    }
}
