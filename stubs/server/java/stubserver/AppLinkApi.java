// Local stand-in for the app's servers, used only by tests and the start command:
// the app-link shortener. POST /setup/slinky.php takes the share body (title, deeplink, desc,
// guid, image and utm_* fields), keeps a short code for the long link and answers
// {"result": {"short", "long"}, "message": {"no", "type", "msg"}}; GET /s/{code} redirects to
// the long link. A body without a tribe:// deeplink is refused.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shorten builds the long URL from the deeplink and any utm_* fields and gives back the code of an
 * equal stored long URL. Otherwise it takes base 36 of 1000 plus the count of stored links, so the
 * first code is rs. Open looks the code up under the same lock and redirects with 302.
 */
final class AppLinkApi {

    private final String origin;
    private final Map<String, String> links = new LinkedHashMap<>();

    AppLinkApi(String origin) {
        this.origin = origin;
    }

    void register(StubServer server) {
        server.route("POST", "/setup/slinky.php", (call, m) -> shorten(call));
        server.route("GET", "/s/([A-Za-z0-9]+)", (call, m) -> open(call, m.group(1)));
    }

    private void shorten(HttpCall call) throws IOException {
        JsonObject body = call.bodyJson();
        String deeplink = body == null || !body.has("deeplink") || body.get("deeplink").isJsonNull() ? null : body.get("deeplink").getAsString();
        if (deeplink == null || !deeplink.startsWith("tribe://")) {
            call.json(400, message(1, "error", "deeplink must be a tribe:// link"));
            return;
        }
        StringBuilder longUrl = new StringBuilder(origin).append("/app?deeplink=").append(encode(deeplink));
        for (String field : new String[]{"utm_campaign", "utm_source", "utm_medium", "utm_content", "utm_term"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                longUrl.append('&').append(field).append('=').append(encode(body.get(field).getAsString()));
            }
        }
        String code;
        synchronized (links) {
            code = null;
            for (Map.Entry<String, String> e : links.entrySet()) {
                if (e.getValue().equals(longUrl.toString())) code = e.getKey();
            }
            if (code == null) {
                code = Integer.toString(1000 + links.size(), 36);
                links.put(code, longUrl.toString());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("short", origin + "/s/" + code);
        result.addProperty("long", longUrl.toString());
        JsonObject json = message(0, "success", "link created");
        json.add("result", result);
        call.json(200, json);
    }

    private void open(HttpCall call, String code) throws IOException {
        String target;
        synchronized (links) {
            target = links.get(code);
        }
        if (target == null) {
            call.error(404, "not_found", "no link " + code);
            return;
        }
        call.setHeader("Location", target);
        call.empty(302);
    }

    private static JsonObject message(int no, String type, String msg) {
        JsonObject message = new JsonObject();
        message.addProperty("no", no);
        message.addProperty("type", type);
        message.addProperty("msg", msg);
        JsonObject json = new JsonObject();
        json.add("message", message);
        return json;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
