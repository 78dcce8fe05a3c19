// A stand-in for the app's HTTP API server, for local runs and tests.
// This file holds the state (loaded from the seed JSON) and computes the reply of every call the
// app makes (see api/OrderApiClient.kt) from that state and the request.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class ApiState {
    record Upload(String name, byte[] bytes) {}

    /** A protocol error: sent as HTTP 200 with {"error": code, "reason": text}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String reason) {
            super(reason);
            this.code = code;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("error", code);
            o.addProperty("reason", getMessage());
            return o;
        }
    }

    private static final Set<String> SESSION_SERVICES = Set.of("resource/driver_operate", "token/update",
            "order/update", "order/attach", "order/list_attachments", "core/search_item",
            "resource/update_driver", "core/batch", "avl_evts");
    /** Driver fields the server keeps to itself (not shown by core/search_item, not writable). */
    private static final Set<String> PRIVATE = Set.of("password", "unit", "user");

    private final JsonObject root;
    private final JsonArray drivers, units, routes, orders, messages;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();   // "h" from status -> driver id
    private final Map<String, Long> sessions = new HashMap<>(); // "eid" from token/login -> driver id
    private final SecureRandom random = new SecureRandom();

    private ApiState(JsonObject root) {
        this.root = root;
        drivers = root.getAsJsonArray("drivers");
        units = root.getAsJsonArray("units");
        routes = root.getAsJsonArray("routes");
        orders = root.getAsJsonArray("orders");
        messages = root.getAsJsonArray("messages");
        for (JsonElement e : root.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            files.put(orderPrefix(a.get("order").getAsLong()) + a.get("n").getAsString(),
                    Base64.getDecoder().decode(a.get("base64").getAsString()));
        }
    }

    static ApiState load(Path seed) throws IOException {
        return new ApiState(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
    }

    // ---- entry points used by ApiServer ----

    synchronized JsonElement call(String svc, JsonElement params, String sid, List<Upload> uploads) {
        if (svc.equals("token/login")) return login(obj(params));
        if (svc.equals("resource/driver_operate") && "status".equals(str(obj(params), "callMode"))) {
            return status(obj(params));
        }
        if (!SESSION_SERVICES.contains(svc)) throw new ApiError(2, "Unknown service: " + svc);
        JsonObject driver = driverOf(sid);
        if (svc.equals("core/batch")) return batch(params, sid);
        JsonObject p = obj(params);
        return switch (svc) {
            case "resource/driver_operate" -> operate(driver, p, uploads);
            case "token/update" -> tokenUpdate(sid, p);
            case "order/update" -> updateOrder(driver, p);
            case "order/attach" -> attach(driver, p, uploads);
            case "order/list_attachments" -> listAttachments(driver, p);
            case "core/search_item" -> searchItem(driver, p);
            case "resource/update_driver" -> updateDriver(p);
            default -> timeReply(); // avl_evts
        };
    }

    synchronized Upload getAttachment(JsonElement params, String sid) {
        JsonObject driver = driverOf(sid);
        JsonObject p = obj(params);
        String path = str(p, "path");
        if (path == null || path.isEmpty()) throw new ApiError(4, "path is required");
        String key;
        if (path.startsWith("chat/" + num(driver, "id") + "/")) {
            key = path; // a file sent with a chat message by this driver
        } else {
            String prefix = orderPrefix(num(orderFor(driver, p), "id"));
            key = path.startsWith(prefix) ? path : prefix + path; // the full path or just the name
        }
        byte[] bytes = files.get(key);
        if (bytes == null) throw new ApiError(6, "No such file: " + path);
        return new Upload(key.substring(key.lastIndexOf('/') + 1), bytes);
    }

    synchronized byte[] unitIcon(String unitId, String size, String sid) {
        driverOf(sid);
        JsonObject unit = byId(units, parseLong(unitId));
        if (unit == null) throw new ApiError(6, "Unknown unit: " + unitId);
        int px = size == null ? 32 : (int) Math.max(8, Math.min(256, parseLong(size)));
        String color = unit.has("color") ? str(unit, "color") : "#1e88e5";
        return png(px, Integer.parseInt(color.substring(1), 16));
    }

    synchronized JsonObject snapshot() {
        JsonObject o = new JsonObject();
        for (String key : List.of("drivers", "units", "routes", "orders", "messages")) {
            o.add(key, root.get(key).deepCopy());
        }
        JsonArray paths = new JsonArray();
        files.keySet().forEach(paths::add);
        o.add("files", paths);
        return o;
    }

    synchronized JsonObject order(long id) {
        JsonObject o = byId(orders, id);
        return o == null ? null : o.deepCopy();
    }

    // ---- sessions ----

    private JsonObject status(JsonObject p) {
        JsonObject driver = null;
        for (JsonElement e : drivers) {
            if (e.getAsJsonObject().get("p").getAsString().equals(str(p, "phoneNumber"))) driver = e.getAsJsonObject();
        }
        if (driver == null || !driver.get("password").getAsString().equals(str(p, "password"))) {
            throw new ApiError(8, "Wrong phone number or password");
        }
        long rid = resourceId();
        String token = newId();
        tokens.put(token, num(driver, "id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("h", token);
        JsonObject unit = byId(units, num(driver, "unit"));
        if (unit != null) {
            JsonObject cred = new JsonObject();
            cred.addProperty("uid", str(unit, "uid"));
            cred.addProperty("psw", str(unit, "psw"));
            reply.addProperty("uh", xorBase64(cred.toString(), String.valueOf(rid)));
            JsonObject un = new JsonObject();
            un.add("id", unit.get("id"));
            un.add("nm", unit.get("nm"));
            un.addProperty("uri", "/unit_icon?id=" + num(unit, "id"));
            un.add("pos", unit.get("pos").deepCopy());
            un.add("prp", unit.get("prp").deepCopy());
            reply.add("un", un);
        }
        JsonObject drv = new JsonObject();
        drv.add("nm", driver.get("n"));
        drv.add("id", driver.get("id"));
        drv.addProperty("rid", rid);
        reply.add("drv", drv);
        reply.add("appSettings", root.get("appSettings").deepCopy());
        return reply;
    }

    private JsonObject login(JsonObject p) {
        Long driverId = tokens.get(str(p, "token"));
        if (driverId == null) throw new ApiError(4, "Invalid or expired token");
        String sid = newId();
        sessions.put(sid, driverId);
        JsonObject reply = new JsonObject();
        reply.addProperty("eid", sid);
        reply.add("user", byId(drivers, driverId).get("user").deepCopy());
        // Every key of the seed's "server" block (local_version, wsdk_version, hw_gw_ip, gis_render).
        root.getAsJsonObject("server").entrySet().forEach(e -> reply.add(e.getKey(), e.getValue().deepCopy()));
        return reply;
    }

    private JsonObject tokenUpdate(String sid, JsonObject p) {
        if (!"delete".equals(str(p, "callMode"))) throw new ApiError(2, "Unknown callMode for token/update");
        sessions.remove(sid);
        if (str(p, "h") != null) tokens.remove(str(p, "h"));
        return new JsonObject();
    }

    private JsonObject driverOf(String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        if (id == null) throw new ApiError(1, "Invalid session");
        return byId(drivers, id);
    }

    private JsonArray batch(JsonElement params, String sid) {
        if (!params.isJsonArray()) throw new ApiError(4, "core/batch params must be an array");
        JsonArray replies = new JsonArray();
        for (JsonElement item : params.getAsJsonArray()) {
            try {
                JsonObject it = obj(item);
                String svc = str(it, "svc");
                if (svc == null || svc.equals("core/batch")) throw new ApiError(2, "Bad batch item svc: " + svc);
                replies.add(call(svc, it.has("params") ? it.get("params") : new JsonObject(), sid, List.of()));
            } catch (ApiError e) {
                replies.add(e.toJson());
            }
        }
        return replies;
    }

    // ---- resource/driver_operate ----

    private JsonElement operate(JsonObject driver, JsonObject p, List<Upload> uploads) {
        String mode = str(p, "callMode");
        return switch (mode == null ? "" : mode) {
            case "orders_list" -> {
                JsonArray out = new JsonArray();
                ordersOf(driver).forEach(o -> out.add(o.deepCopy()));
                yield out;
            }
            case "order_routes_list" -> routesOf(driver);
            case "read" -> read(driver, p);
            case "say" -> say(driver, p, uploads);
            default -> throw new ApiError(2, "Unknown callMode: " + mode);
        };
    }

    private JsonArray routesOf(JsonObject driver) {
        JsonArray out = new JsonArray();
        for (JsonElement re : routes) {
            JsonObject route = re.getAsJsonObject();
            if (num(route, "uid") != num(driver, "unit")) continue;
            JsonArray list = new JsonArray();
            for (JsonObject o : ordersOf(driver)) {
                JsonObject r = o.getAsJsonObject("p").getAsJsonObject("r");
                if (r == null || num(r, "id") != num(route, "id")) continue;
                JsonObject entry = new JsonObject();
                entry.add("data", o.deepCopy());
                entry.add("files", filesOf(num(o, "id")));
                list.add(entry);
            }
            JsonObject group = new JsonObject();
            group.add("route", route.deepCopy());
            group.add("orders", list);
            out.add(group);
        }
        return out;
    }

    private JsonArray read(JsonObject driver, JsonObject p) {
        long to = p.has("timeTo") ? num(p, "timeTo") : Long.MAX_VALUE;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "driver") == num(driver, "id") && num(m, "t") <= to) mine.add(m);
        }
        mine.sort(Comparator.comparingLong(m -> num(m, "t")));
        if (p.has("loadCount")) {
            mine = mine.subList(Math.max(0, mine.size() - (int) num(p, "loadCount")), mine.size());
        } else {
            long from = p.has("timeFrom") ? num(p, "timeFrom") : 0;
            mine.removeIf(m -> num(m, "t") < from);
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : mine) {
            JsonObject view = new JsonObject();
            view.add("t", m.get("t"));
            view.add("p", m.get("p").deepCopy());
            out.add(view);
        }
        return out;
    }

    private JsonObject say(JsonObject driver, JsonObject p, List<Upload> uploads) {
        long now = now();
        JsonObject mp = new JsonObject();
        mp.addProperty("text", str(p, "message") == null ? "" : str(p, "message"));
        mp.addProperty("flags", 1);
        if (!uploads.isEmpty()) {
            JsonObject names = new JsonObject();
            for (Upload u : uploads) {
                String path = "chat/" + num(driver, "id") + "/" + messages.size() + "/" + u.name();
                files.put(path, u.bytes());
                names.addProperty(u.name(), path);
            }
            mp.add("files", names);
        }
        if (p.has("ej") && p.get("ej").isJsonObject()) mp.add("ej", p.get("ej").deepCopy());
        JsonObject m = new JsonObject();
        m.add("driver", driver.get("id"));
        m.addProperty("t", p.has("timeSend") ? num(p, "timeSend") : now);
        m.add("p", mp);
        messages.add(m);
        return timeReply();
    }

    // ---- orders ----

    private JsonObject updateOrder(JsonObject driver, JsonObject p) {
        JsonObject order = orderFor(driver, p);
        String mode = str(p, "callMode");
        JsonObject ej = p.has("ej") && p.get("ej").isJsonObject() ? p.getAsJsonObject("ej") : null;
        if ("confirm".equals(mode) || "reject".equals(mode)) {
            long set = mode.equals("confirm") ? 512 : 256;
            long clear = mode.equals("confirm") ? 256 : 512;
            order.addProperty("sf", (num(order, "sf") | set) & ~clear);
            order.addProperty("st", ej != null && ej.has("tm") ? num(ej, "tm") : now());
            if (ej != null) order.add("ej", ej.deepCopy());
        } else if ("update".equals(mode)) {
            for (Map.Entry<String, JsonElement> e : p.entrySet()) {
                switch (e.getKey()) {
                    case "itemId", "id", "callMode" -> { }
                    case "p" -> order.add("p", mergeParams(order.getAsJsonObject("p"), obj(e.getValue())));
                    default -> order.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        } else {
            throw new ApiError(2, "Unknown callMode for order/update: " + mode);
        }
        return order.deepCopy();
    }

    /** The sent "p" replaces the old one, kept in the stored shape: tags as JSON text, ut as digits. */
    private static JsonObject mergeParams(JsonObject old, JsonObject sent) {
        JsonObject p = sent.deepCopy();
        if (p.has("tags") && p.get("tags").isJsonArray()) p.addProperty("tags", p.get("tags").toString());
        if (p.has("ut") && !p.get("ut").isJsonNull()) p.addProperty("ut", String.valueOf(parseLong(p.get("ut").getAsString())));
        JsonObject route = old != null && old.has("r") ? old.getAsJsonObject("r").deepCopy() : new JsonObject();
        if (p.has("r") && p.get("r").isJsonObject()) p.getAsJsonObject("r").entrySet().forEach(e -> route.add(e.getKey(), e.getValue()));
        p.add("r", route); // the route name "n" is not sent, so it is kept
        return p;
    }

    private JsonObject attach(JsonObject driver, JsonObject p, List<Upload> uploads) {
        String prefix = orderPrefix(num(orderFor(driver, p), "id"));
        for (Upload u : uploads) files.put(prefix + u.name(), u.bytes());
        return new JsonObject();
    }

    private JsonArray listAttachments(JsonObject driver, JsonObject p) {
        JsonArray out = new JsonArray();
        filesOf(num(orderFor(driver, p), "id")).entrySet().forEach(e -> {
            JsonObject a = new JsonObject();
            a.addProperty("n", e.getKey());
            a.add("url", e.getValue());
            out.add(a);
        });
        return out;
    }

    /** The order named by params {itemId, id}: itemId must be the resource, the order this driver's. */
    private JsonObject orderFor(JsonObject driver, JsonObject p) {
        if (!p.has("itemId") || num(p, "itemId") != resourceId()) throw new ApiError(6, "Unknown item: " + p.get("itemId"));
        JsonObject order = p.has("id") ? byId(orders, num(p, "id")) : null;
        if (order == null || !ordersOf(driver).contains(order)) throw new ApiError(6, "Unknown order: " + p.get("id"));
        return order;
    }

    private List<JsonObject> ordersOf(JsonObject driver) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : orders) {
            if (String.valueOf(num(driver, "unit")).equals(str(e.getAsJsonObject(), "u"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject filesOf(long orderId) {
        JsonObject out = new JsonObject();
        String prefix = orderPrefix(orderId);
        files.keySet().stream().filter(k -> k.startsWith(prefix)).forEach(k -> out.addProperty(k.substring(prefix.length()), k));
        return out;
    }

    private static String orderPrefix(long orderId) {
        return "order/" + orderId + "/";
    }

    // ---- drivers ----

    private JsonObject searchItem(JsonObject driver, JsonObject p) {
        if (num(p, "id") != resourceId()) throw new ApiError(6, "Unknown item: " + p.get("id"));
        JsonObject drvrs = new JsonObject();
        for (JsonElement e : drivers) {
            JsonObject view = e.getAsJsonObject().deepCopy();
            PRIVATE.forEach(view::remove);
            drvrs.add(view.get("id").getAsString(), view);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", resourceId());
        item.add("nm", root.getAsJsonObject("resource").get("nm"));
        item.add("drvrs", drvrs);
        JsonObject reply = new JsonObject();
        reply.add("item", item);
        return reply;
    }

    private JsonObject updateDriver(JsonObject p) {
        if (!p.has("itemId") || num(p, "itemId") != resourceId()) throw new ApiError(6, "Unknown item: " + p.get("itemId"));
        JsonObject target = p.has("id") ? byId(drivers, num(p, "id")) : null;
        if (target == null) throw new ApiError(6, "Unknown driver: " + p.get("id"));
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!Set.of("itemId", "id", "callMode").contains(e.getKey()) && !PRIVATE.contains(e.getKey())) {
                target.add(e.getKey(), e.getValue().deepCopy()); // "ej" (with "apps") is replaced whole
            }
        }
        return new JsonObject();
    }

    // ---- helpers ----

    private long resourceId() {
        return num(root.getAsJsonObject("resource"), "id");
    }

    private static JsonObject byId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject obj(JsonElement e) {
        if (e == null || !e.isJsonObject()) throw new ApiError(4, "params must be a JSON object");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new ApiError(4, "Missing number: " + key);
        return parseLong(e.getAsString());
    }

    private static long parseLong(String s) {
        try {
            return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
        } catch (RuntimeException e) {
            throw new ApiError(4, "Not a number: " + s);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject timeReply() {
        JsonObject o = new JsonObject();
        o.addProperty("tm", now());
        return o;
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** UTF-8 bytes of text XORed with the bytes of key (repeated), then standard Base64. */
    static String xorBase64(String text, String key) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    /** A size x size RGBA PNG: a filled circle of the given colour on a transparent square. */
    static byte[] png(int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        double c = (size - 1) / 2.0, r2 = (size / 2.0) * (size / 2.0);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean in = (x - c) * (x - c) + (y - c) * (y - c) <= r2;
                image.setRGB(x, y, (in ? 0xff000000 : 0) | (rgb & 0xffffff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
