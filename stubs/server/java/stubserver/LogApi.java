// Local stand-in for the app's servers, used only by tests and the start command:
// the log service (a Parse-style class store): error screens and non-JITP playback events are
// created with POST /1/classes/{class} and kept in memory in arrival order; GET lists a class
// (filtered by an equality "where" object, paged by "skip"/"limit") or reads one object by id.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class LogApi {

    /** The classes the app writes to (LogService). */
    private static final String[] CLASSES = {"errorScreens", "nonJitp"};
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;

    private final Map<String, List<JsonObject>> store = new LinkedHashMap<>();

    LogApi() {
        for (String name : CLASSES) {
            store.put(name, new ArrayList<>());
        }
    }

    void register(StubServer server) {
        server.route("POST", "/1/classes/([A-Za-z0-9_]+)", (call, m) -> create(call, m.group(1)));
        server.route("GET", "/1/classes/([A-Za-z0-9_]+)", (call, m) -> list(call, m.group(1)));
        server.route("GET", "/1/classes/([A-Za-z0-9_]+)/([A-Za-z0-9]+)", (call, m) -> read(call, m.group(1), m.group(2)));
    }

    private void create(HttpCall call, String className) throws IOException {
        List<JsonObject> objects = store.get(className);
        if (objects == null) {
            parseError(call, 404, 119, "unknown class " + className);
            return;
        }
        JsonObject body = call.bodyJson();
        if (body == null || body.size() == 0) {
            parseError(call, 400, 107, "the body must be a non-empty JSON object");
            return;
        }
        JsonObject object = body.deepCopy();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String createdAt = now();
        // Parse also stores an updatedAt, equal to createdAt, on a new object. This stub adds only
        // objectId and createdAt, so a later read or list returns no updatedAt.
        object.addProperty("objectId", id);
        object.addProperty("createdAt", createdAt);
        synchronized (objects) {
            objects.add(object);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("objectId", id);
        answer.addProperty("createdAt", createdAt);
        call.setHeader("Location", "/1/classes/" + className + "/" + id);
        call.json(201, answer);
    }

    private void list(HttpCall call, String className) throws IOException {
        List<JsonObject> objects = store.get(className);
        if (objects == null) {
            // Parse answers a query on a class that holds no objects with an empty results list.
            // This stub knows only the classes it sets up at start and answers 404 for any other.
            parseError(call, 404, 119, "unknown class " + className);
            return;
        }
        JsonObject where = null;
        if (call.param("where") != null) {
            try {
                where = new JsonParser().parse(call.param("where")).getAsJsonObject();
            } catch (RuntimeException e) {
                parseError(call, 400, 102, "where must be a JSON object");
                return;
            }
        }
        int skip = Math.max(intParam(call.param("skip"), 0), 0);
        int limit = Math.min(Math.max(intParam(call.param("limit"), DEFAULT_LIMIT), 0), MAX_LIMIT);
        JsonArray results = new JsonArray();
        int matched = 0;
        synchronized (objects) {
            for (JsonObject object : objects) {
                // Only plain equality is matched. A Parse query operator such as {"$gt": …} or
                // {"$in": […]} is compared as an ordinary value here, so it matches only an object
                // whose field holds that exact JSON. Parse would evaluate the operator.
                if (!matches(object, where)) continue;
                if (matched++ >= skip && results.size() < limit) results.add(object);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        if ("1".equals(call.param("count"))) answer.addProperty("count", matched);
        call.json(200, answer);
    }

    private void read(HttpCall call, String className, String id) throws IOException {
        List<JsonObject> objects = store.get(className);
        if (objects != null) {
            synchronized (objects) {
                for (JsonObject object : objects) {
                    if (id.equals(object.get("objectId").getAsString())) {
                        call.json(200, object);
                        return;
                    }
                }
            }
        }
        parseError(call, 404, 101, "object not found");
    }

    private static boolean matches(JsonObject object, JsonObject where) {
        if (where == null) return true;
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement value = object.get(condition.getKey());
            if (value == null || !value.equals(condition.getValue())) return false;
        }
        return true;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A Parse-style error body {"code": n, "error": text}. */
    private static void parseError(HttpCall call, int status, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("error", message);
        call.json(status, json);
    }
}
