// Local stand-in for the app's servers, used only by tests and the start command:
// the AppGrid API (session, metadata, assets, status, event log) and its CMS content entries.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves JSON answers from data files read once in the constructor, where each content entry gets
 * the fields of its _fieldsFile merged in, and any locale given as a file path is replaced by that
 * file's JSON. Every route but GET /session first passes checkSession, which answers 401 and stops
 * the handler unless the key came from session and has not yet expired. Metadata answers turn
 * nested values into JSON text, and content answers lay the asked locale's fields over a copy of
 * the entry. setCustomConfig and setMaintenance change what later calls return, and events() hands
 * back a copy of the logged bodies.
 */
final class AppGridApi {

    private static final long SESSION_MILLIS = 60 * 60 * 1000L;
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int MAX_PAGE_SIZE = 50;

    private final JsonObject metadata;
    private final JsonObject assets;
    private final List<JsonObject> entries = new ArrayList<>();
    /** session key -> expiry (epoch ms) */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean maintenance;

    AppGridApi(Data data) {
        metadata = data.json("/appgrid/metadata.json").getAsJsonObject();
        assets = data.json("/appgrid/assets.json").getAsJsonObject();
        for (JsonElement element : data.json("/appgrid/content.json").getAsJsonObject().getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            // An entry may keep its (many) fields in a file of their own.
            if (entry.has("_fieldsFile")) {
                JsonObject fields = data.json(entry.remove("_fieldsFile").getAsString()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    entry.add(field.getKey(), field.getValue());
                }
            }
            // A locale's overrides may also be kept in a file of their own.
            JsonObject locales = entry.getAsJsonObject("_locales");
            if (locales != null) {
                for (Map.Entry<String, JsonElement> locale : locales.entrySet()) {
                    if (locale.getValue().isJsonPrimitive()) {
                        locale.setValue(data.json(locale.getValue().getAsString()));
                    }
                }
            }
            entries.add(entry);
        }
    }

    void register(StubServer server) {
        server.route("GET", "/session", (call, m) -> session(call));
        server.route("GET", "/metadata/?", (call, m) -> {
            if (checkSession(call)) call.json(200, stringValues(metadata));
        });
        server.route("GET", "/metadata/([^/]+)", (call, m) -> {
            if (checkSession(call)) call.json(200, pick(stringValues(metadata), HttpCall.decode(m.group(1))));
        });
        server.route("GET", "/asset/?", (call, m) -> {
            if (checkSession(call)) call.json(200, assets);
        });
        server.route("GET", "/asset/([^/]+)", (call, m) -> {
            if (checkSession(call)) call.json(200, pick(assets, HttpCall.decode(m.group(1))));
        });
        server.route("GET", "/status", (call, m) -> {
            if (!checkSession(call)) return;
            JsonObject status = new JsonObject();
            status.addProperty("status", maintenance ? "MAINTENANCE" : "ACTIVE");
            status.addProperty("message", maintenance ? "The service is down for maintenance." : "");
            call.json(200, status);
        });
        server.route("POST", "/event/log", (call, m) -> {
            if (!checkSession(call)) return;
            if (call.bodyJson() == null || !call.bodyJson().has("eventType")) {
                appGridError(call, 400, "event body needs an eventType");
                return;
            }
            events.add(call.bodyText());
            call.empty(204);
        });
        server.route("GET", "/content/entries", (call, m) -> {
            if (checkSession(call)) contentEntries(call);
        });
        server.route("GET", "/content/entry/([^/]+)", (call, m) -> {
            if (!checkSession(call)) return;
            JsonObject entry = findEntry(HttpCall.decode(m.group(1)));
            if (entry == null) {
                appGridError(call, 404, "no entry " + m.group(1));
            } else {
                call.json(200, localized(entry, call.param("locale")));
            }
        });
    }

    void setCustomConfig(String key, JsonElement value) {
        metadata.getAsJsonObject("customConfigs").add(key, value);
    }

    void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** A metadata value as an object, e.g. metadataObject("tribe"). */
    JsonObject metadataObject(String key) {
        return metadata.getAsJsonObject(key);
    }

    private void session(HttpCall call) throws IOException {
        String appKey = call.header("X-Application-Key");
        String userId = call.header("X-User-Id");
        if (appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty()) {
            appGridError(call, 400, "X-Application-Key and X-User-Id headers are required");
            return;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + SESSION_MILLIS;
        sessions.put(key, expiry);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("sessionKey", key);
        json.addProperty("expiration", format.format(new Date(expiry)));
        call.json(200, json);
    }

    /** Session from the X-Session header or the sessionKey query parameter; answers 401 if unknown. */
    private boolean checkSession(HttpCall call) throws IOException {
        String key = call.header("X-Session");
        if (key == null) key = call.param("sessionKey");
        Long expiry = key == null ? null : sessions.get(key);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            appGridError(call, 401, "invalid or expired session");
            return false;
        }
        return true;
    }

    private void contentEntries(HttpCall call) throws IOException {
        String ids = call.param("id");
        String typeId = call.param("typeId");
        String locale = call.param("locale");
        int offset = intParam(call.param("offset"), 0);
        int size = Math.min(intParam(call.param("size"), DEFAULT_PAGE_SIZE), MAX_PAGE_SIZE);

        List<JsonObject> matches = new ArrayList<>();
        if (ids != null) {
            for (String id : HttpCall.decodeFully(ids).split(",")) {
                JsonObject entry = findEntry(id.trim());
                if (entry != null && (typeId == null || typeId.equals(typeOf(entry)))) matches.add(entry);
            }
        } else {
            for (JsonObject entry : entries) {
                if (typeId == null || typeId.equals(typeOf(entry))) matches.add(entry);
            }
        }

        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < matches.size() && page.size() < size; i++) {
            page.add(localized(matches.get(i), locale));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("count", page.size());
        pagination.addProperty("total", matches.size());
        pagination.addProperty("offset", offset);
        pagination.addProperty("size", size);
        JsonObject json = new JsonObject();
        json.add("entries", page);
        json.add("pagination", pagination);
        call.json(200, json);
    }

    private JsonObject findEntry(String id) {
        for (JsonObject entry : entries) {
            if (id.equals(entry.getAsJsonObject("_meta").get("id").getAsString())) return entry;
        }
        return null;
    }

    private static String typeOf(JsonObject entry) {
        JsonElement type = entry.getAsJsonObject("_meta").get("typeId");
        return type == null ? null : type.getAsString();
    }

    /** The entry with the fields of the asked locale laid over it ("_locales" in the data). */
    private static JsonObject localized(JsonObject entry, String locale) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            if (!field.getKey().equals("_locales")) out.add(field.getKey(), field.getValue());
        }
        JsonObject locales = entry.getAsJsonObject("_locales");
        if (locale != null && locales != null && locales.has(locale)) {
            for (Map.Entry<String, JsonElement> field : locales.getAsJsonObject(locale).entrySet()) {
                out.add(field.getKey(), field.getValue());
            }
        }
        return out;
    }

    /** Metadata values as strings: objects and arrays become their JSON text, as AppConfig reads them. */
    private static JsonObject stringValues(JsonObject source) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> field : source.entrySet()) {
            JsonElement value = field.getValue();
            out.addProperty(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return out;
    }

    private static JsonObject pick(JsonObject source, String key) {
        JsonObject out = new JsonObject();
        if (source.has(key)) out.add(key, source.get(key));
        return out;
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void appGridError(HttpCall call, int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", String.valueOf(status));
        json.addProperty("message", message);
        call.json(status, json);
    }
}
