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
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final class TrackerConnection {

    static final int TYPE_AUTH = 0x11, TYPE_BATCH = 0x15;
    static final int MAX_FRAME = 32 << 20, MAX_INFLATED = 32 << 20; // the client stays under 10 MB
    static final int QUIET_MS = 100;           // quiet time before a command, and from a command to an ack
    static final long DROP_AFTER_MS = 600_000; // a connection silent this long is closed

    /** Thrown for anything the client would never send; the connection is then closed. */
    @SuppressWarnings("serial")
    static final class Violation extends Exception {
        Violation(String msg) { super(msg); }
    }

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
                } else if (now - lastTraffic > DROP_AFTER_MS) {
                    return;
                }
                while (len >= 4) {
                    int l = ByteBuffer.wrap(buf, 0, 4).getInt();
                    if (l < 2 || l > MAX_FRAME) throw new Violation("bad frame length " + l);
                    if (len < 4 + l) break;
                    byte id = buf[4];
                    int type = buf[5] & 0xFF;
                    byte[] body = Arrays.copyOfRange(buf, 6, 4 + l);
                    System.arraycopy(buf, 4 + l, buf, 0, len - 4 - l);
                    len -= 4 + l;
                    byte result = switch (type) {
                        case TYPE_AUTH -> auth(body);
                        case TYPE_BATCH -> batch(body);
                        default -> throw new Violation("unknown packet type 0x" + Integer.toHexString(type));
                    };
                    long wait = lastCommand + QUIET_MS - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                    out.write(new byte[]{id, result});
                    out.flush();
                    lastTraffic = System.currentTimeMillis();
                }
            }
        } catch (Violation v) {
            System.err.println("[tracker stand-in] closing " + socket.getRemoteSocketAddress() + ": " + v.getMessage());
        } catch (IOException | InterruptedException ignored) {
            // peer went away or the server is stopping
        } finally {
            if (unit != null) server.attach(unit, -1);
        }
    }

    /** Body: login, 0x00, password, 0x00. Result 0 OK, 1 no such unit, 2 bad password. */
    private byte auth(byte[] body) throws Violation {
        int a = indexOfZero(body, 0);
        int b = a < 0 ? -1 : indexOfZero(body, a + 1);
        if (b != body.length - 1) throw new Violation("auth body is not login\\0password\\0");
        String login = new String(body, 0, a, StandardCharsets.UTF_8);
        String password = new String(body, a + 1, b - a - 1, StandardCharsets.UTF_8);
        TrackerServer.Unit u = server.units.get(login);
        byte result = u == null ? (byte) 1 : u.password.equals(password) ? (byte) 0 : (byte) 2;
        if (unit != null) server.attach(unit, -1);
        unit = result == 0 ? u : null;
        if (unit != null) server.attach(unit, +1);
        return result;
    }

    /**
     * Body: a zlib stream of messages back to back. Result: the number of messages stored. Data
     * without a successful auth closes the connection (an ack of 0 would make the client resend
     * the same batch for ever).
     */
    private byte batch(byte[] body) throws Violation {
        if (unit == null) throw new Violation("data before a successful auth");
        byte[] raw = inflate(body);
        ByteBuffer bb = ByteBuffer.wrap(raw);
        List<TrackerServer.Received> messages = new ArrayList<>();
        while (bb.hasRemaining()) {
            if (bb.remaining() < 8) throw new Violation("truncated message header");
            int n = bb.getInt();
            if (n < 4 || n > bb.remaining()) throw new Violation("message length " + n + " out of range");
            int end = bb.position() + n;
            messages.add(message(bb.getInt(bb.position()), bb.slice(bb.position() + 4, n - 4)));
            bb.position(end);
        }
        if (messages.size() > 255) throw new Violation(messages.size() + " messages in one batch");
        server.store(unit, messages);
        return (byte) messages.size();
    }

    private static TrackerServer.Received message(int time, ByteBuffer blocks) throws Violation {
        boolean hasPosition = false;
        double lon = Double.NaN, lat = Double.NaN, alt = Double.NaN;
        int speed = 0, course = 0, battery = -1;
        Map<String, String> params = new LinkedHashMap<>();
        List<Integer> types = new ArrayList<>();
        while (blocks.hasRemaining()) {
            if (blocks.remaining() < 5) throw new Violation("truncated block header");
            int type = blocks.get() & 0xFF;
            int length = blocks.getInt();
            if (length < 0 || length > blocks.remaining()) throw new Violation("block " + type + " length " + length);
            ByteBuffer p = blocks.slice(blocks.position(), length);
            blocks.position(blocks.position() + length);
            types.add(type);
            switch (type) {
                case 1 -> {
                    expectLength(type, length, 29);
                    hasPosition = true;
                    lon = p.getDouble(); lat = p.getDouble(); alt = p.getDouble();
                    speed = p.getShort(); course = p.getShort();
                }
                case 4 -> expectLength(type, length, 4);
                case 5 -> {
                    expectLength(type, length, 1);
                    battery = p.get() & 0xFF;
                }
                case 6, 7, 9 -> {
                    byte[] a = new byte[length];
                    p.get(a);
                    int z = indexOfZero(a, 0);
                    if (z < 0) throw new Violation("block " + type + " without a name terminator");
                    String name = new String(a, 0, z, StandardCharsets.UTF_8);
                    if (type == 6) params.put(name, new String(a, z + 1, length - z - 1, StandardCharsets.UTF_8));
                    if (type == 7) {
                        expectLength(type, length, z + 5);
                        params.put(name, Integer.toString(ByteBuffer.wrap(a, z + 1, 4).getInt()));
                    }
                }
                case 8 -> expectLength(type, length, 0);
                default -> { } // 2 LBS and 3 provider are taken as they are
            }
        }
        return new TrackerServer.Received(time, hasPosition, lon, lat, alt, speed, course, battery,
                Map.copyOf(params), List.copyOf(types));
    }

    private static byte[] inflate(byte[] body) throws Violation {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(body);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw new Violation("truncated zlib stream");
                out.write(chunk, 0, n);
                if (out.size() > MAX_INFLATED) throw new Violation("batch inflates past " + MAX_INFLATED + " bytes");
            }
            if (inflater.getRemaining() > 0) throw new Violation("bytes after the end of the zlib stream");
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new Violation("not a zlib stream: " + e.getMessage());
        } finally {
            inflater.end();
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

    private static void expectLength(int type, int length, int expected) throws Violation {
        if (length != expected) throw new Violation("block " + type + " has length " + length + ", expected " + expected);
    }

    private static int indexOfZero(byte[] a, int from) {
        for (int i = from; i < a.length; i++) if (a[i] == 0) return i;
        return -1;
    }
}
