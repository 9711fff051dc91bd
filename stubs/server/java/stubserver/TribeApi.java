// Local stand-in for the app's servers, used only by tests and the start command:
// the Tribe API (OAuth tokens, MSISDN and on-net checks, mpx authorization, profile, devices),
// the guest sign-in gateway, the SSO admin account-status check and Telkomsel's carrier lookup.
// Tokens are issued at random and remembered; users come from tribe/users.json plus guests made here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TribeApi {

    /** Set by the carrier on requests from its mobile network (header enrichment). */
    private static final String MSISDN_HEADER = "USER_IDENTITY_FORWARD_MSISDN";
    private static final int ACCESS_SECONDS = 7200;
    private static final long MPX_MILLIS = 4 * 60 * 60 * 1000L;

    static final class Token {
        final String access = randomToken();
        final String refresh;
        final String scope;
        /** null for an application (client credentials) token */
        final JsonObject user;
        final long createdAt = System.currentTimeMillis();

        Token(String scope, JsonObject user) {
            this.scope = scope;
            this.user = user;
            this.refresh = user == null ? null : randomToken();
        }

        boolean valid() {
            return System.currentTimeMillis() < createdAt + ACCESS_SECONDS * 1000L;
        }
    }

    private final AppGridApi appGrid;
    private final JsonObject settings;
    final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> guestsByDevice = new ConcurrentHashMap<>();
    final Map<String, Token> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Token> byRefresh = new ConcurrentHashMap<>();
    /** mpx token -> user id */
    final Map<String, Integer> mpxTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    final AtomicInteger nextId = new AtomicInteger(90000);
    /** device id -> the number of its SIM when the device is on the carrier's network (AccountApi), else null */
    java.util.function.Function<String, String> simOnCarrier = deviceId -> null;
    private final byte[] gatewaySecret = new byte[32];

    TribeApi(Data data, AppGridApi appGrid) {
        this.appGrid = appGrid;
        settings = data.json("/tribe/users.json").getAsJsonObject();
        for (JsonElement user : settings.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        new SecureRandom().nextBytes(gatewaySecret);
    }

    void register(StubServer server) {
        server.route("POST", "/api/oauth/token", (call, m) -> token(call));
        server.route("HEAD", "/api/v3/on_net", (call, m) -> onNet(call));
        server.route("GET", "/api/v3/msisdn", (call, m) -> msisdn(call));
        server.route("GET", "/api/v3/mpx/token", (call, m) -> mpxToken(call));
        server.route("GET", "/api/v3/profiles/me", (call, m) -> {
            Token token = userToken(call);
            if (token != null) call.json(200, profileJson(token.user, call.param("include")));
        });
        server.route("POST", "/api/v3/profiles/([^/]+)/devices", (call, m) -> device(call, m.group(1)));
        server.route("POST", "/prod", (call, m) -> guestKey(call));
        server.route("POST", "/prod/app/guest/auth", (call, m) -> guestAuth(call));
        server.route("POST", "/api/adminapi/checkaccountstatus", (call, m) -> accountStatus(call));
        server.route("GET", "/infojsondebug.php", (call, m) -> carrierLookup(call));
    }

    // OAuth

    private void token(HttpCall call) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject json = call.bodyJson();
        if (json != null) {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            params.putAll(call.form());
        }
        String grant = params.get("grant_type");
        if ("client_credentials".equals(grant)) {
            JsonObject tribe = appGrid.metadataObject("tribe");
            if (!tribe.get("ci").getAsString().equals(params.get("client_id"))
                    || !tribe.get("cs").getAsString().equals(params.get("client_secret"))) {
                unauthorized(call, "invalid_client", "Client authentication failed");
                return;
            }
            issue(call, new Token(params.containsKey("scope") ? params.get("scope") : "app", null));
        } else if ("password".equals(grant)) {
            JsonObject user = null;
            String msisdn = call.header(MSISDN_HEADER);
            if (msisdn != null) {
                user = findUser("msisdn", msisdn);
            } else if (params.containsKey("external_service_id")) {
                user = findUserWithExternalService(params.get("external_service_id"));
            } else if (params.containsKey("email")) {
                JsonObject candidate = findUser("email", params.get("email"));
                if (candidate != null && candidate.has("password")
                        && candidate.get("password").getAsString().equals(params.get("password"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                unauthorized(call, "invalid_grant", "Not authenticated");
                return;
            }
            issue(call, new Token("user", user));
        } else if ("refresh_token".equals(grant)) {
            Token old = params.get("refresh_token") == null ? null : byRefresh.remove(params.get("refresh_token"));
            if (old == null) {
                unauthorized(call, "invalid_grant", "Not authenticated");
                return;
            }
            byAccess.remove(old.access);
            issue(call, new Token(old.scope, old.user));
        } else {
            call.error(400, "unsupported_grant_type", "grant_type " + grant + " is not supported");
        }
    }

    private void issue(HttpCall call, Token token) throws IOException {
        byAccess.put(token.access, token);
        if (token.refresh != null) byRefresh.put(token.refresh, token);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token.access);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", ACCESS_SECONDS);
        if (token.refresh != null) json.addProperty("refresh_token", token.refresh);
        json.addProperty("scope", token.scope);
        json.addProperty("created_at", token.createdAt / 1000);
        call.json(200, json);
    }

    /** Any valid token (application or user), or null after a 401. */
    Token anyToken(HttpCall call) throws IOException {
        String access = call.bearer();
        Token token = access == null ? null : byAccess.get(access);
        if (token == null || !token.valid()) {
            unauthorized(call, "invalid_token", "Not authenticated");
            return null;
        }
        return token;
    }

    /** A valid user token, or null after a 401 (no token) or 403 (application token). */
    Token userToken(HttpCall call) throws IOException {
        Token token = anyToken(call);
        if (token != null && token.user == null) {
            call.error(403, "forbidden", "a user token is required");
            return null;
        }
        return token;
    }

    private static void unauthorized(HttpCall call, String error, String description) throws IOException {
        call.setHeader("WWW-Authenticate",
                "Bearer realm=\"Tribe\", error=\"" + error + "\", error_description=\"" + description + "\"");
        call.error(401, error, description);
    }

    // MSISDN, on-net, authorization, profile, devices

    private void onNet(HttpCall call) throws IOException {
        if (anyToken(call) == null) return;
        String msisdn = call.header(MSISDN_HEADER);
        if (msisdn == null || call.param("isp_id") == null) {
            call.empty(404);
        } else {
            call.setHeader("X-MSISDN", msisdn);
            call.empty(204);
        }
    }

    private void msisdn(HttpCall call) throws IOException {
        if (anyToken(call) == null) return;
        String msisdn = call.header(MSISDN_HEADER);
        if (msisdn == null) {
            call.error(404, "msisdn_not_found", "the request did not come from the carrier network");
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("msisdn", msisdn);
        call.json(200, json);
    }

    private void mpxToken(HttpCall call) throws IOException {
        Token token = userToken(call);
        if (token != null) call.json(200, authorization(token.user, call.param("include")));
    }

    private void device(HttpCall call, String profileId) throws IOException {
        Token token = userToken(call);
        if (token == null) return;
        if (!profileId.equals(token.user.getAsJsonObject("profile").get("id").getAsString())) {
            call.error(403, "forbidden", "profile " + profileId + " is not the caller's");
            return;
        }
        JsonObject body = call.bodyJson();
        if (body == null || !body.has("device")) {
            call.error(422, "unprocessable_entity", "a device object is required");
            return;
        }
        JsonObject device = body.getAsJsonObject("device");
        device.addProperty("id", nextId.incrementAndGet());
        device.addProperty("profile_id", Integer.parseInt(profileId));
        synchronized (devices) {
            devices.add(device);
        }
        JsonObject json = new JsonObject();
        json.add("device", device);
        call.json(201, json);
    }

    /** The mpx authorization the app keeps as AuthorizationToken. */
    private JsonObject authorization(JsonObject user, String include) {
        String mpx = randomToken();
        int userId = user.get("id").getAsInt();
        mpxTokens.put(mpx, userId);
        JsonArray packages = new JsonArray();
        StringBuilder entitlements = new StringBuilder();
        for (JsonElement free : settings.getAsJsonArray("freeEntitlements")) {
            entitlements.append(free.getAsString()).append('|');
        }
        for (JsonElement element : activeSubscriptions(user)) {
            JsonObject pack = element.getAsJsonObject().getAsJsonObject("package");
            packages.add(pack.get("name").getAsString());
            entitlements.append(pack.get("country_code").getAsString()).append('_')
                    .append(pack.get("tier").getAsString()).append('|');
        }
        JsonObject json = new JsonObject();
        json.addProperty("duration", MPX_MILLIS);
        json.addProperty("token", mpx);
        json.addProperty("mpx_user_id", "https://euid.theplatform.com/idm/data/User/mpx/" + userId);
        json.addProperty("idle_timeout", MPX_MILLIS);
        if (include != null && include.contains("user")) {
            json.add("user", userJson(user, include.contains("user.subscriptions")));
        }
        json.addProperty("applicable_countries", settings.get("applicableCountries").getAsString());
        json.add("packages", packages);
        json.addProperty("entitlements", entitlements.toString());
        return json;
    }

    /** A user as the app's TribeUser reads it (no password, profile as "profiles"). */
    /** The user's subscriptions still running: status "active" and not past their end. */
    static JsonArray activeSubscriptions(JsonObject user) {
        JsonArray active = new JsonArray();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        for (JsonElement element : user.getAsJsonArray("subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            if (subscription.has("status") && !"active".equals(subscription.get("status").getAsString())) continue;
            try {
                if (subscription.has("end_datetime")
                        && format.parse(subscription.get("end_datetime").getAsString()).getTime() < System.currentTimeMillis()) continue;
            } catch (java.text.ParseException e) {
                // an end the stand-in can't read is not taken as passed
            }
            active.add(subscription);
        }
        return active;
    }

    static JsonObject userJson(JsonObject user, boolean withSubscriptions) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "msisdn", "public_id", "registered", "role", "status", "isp"}) {
            if (user.has(key)) json.add(key, user.get(key));
        }
        JsonArray profiles = new JsonArray();
        profiles.add(profileJson(user, null));
        json.add("profiles", profiles);
        if (withSubscriptions) json.add("subscriptions", activeSubscriptions(user));
        return json;
    }

    private static JsonObject profileJson(JsonObject user, String include) {
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        profile.addProperty("user_id", user.get("id").getAsInt());
        if (include == null || !include.contains("external_services")) profile.remove("external_services");
        return profile;
    }

    JsonObject findUser(String field, String value) {
        synchronized (users) {
            for (JsonObject user : users) {
                if (user.has(field) && user.get(field).getAsString().equalsIgnoreCase(value)) return user;
            }
        }
        return null;
    }

    JsonObject findUserWithExternalService(String externalId) {
        synchronized (users) {
            for (JsonObject user : users) {
                for (JsonElement service : user.getAsJsonObject("profile").getAsJsonArray("external_services")) {
                    if (externalId.equals(service.getAsJsonObject().get("reference").getAsString())) return user;
                }
            }
        }
        return null;
    }

    // Guest sign-in gateway

    /** POST prod {"text": timestamp + deviceId} -> {"key": HMAC of the text}. */
    private void guestKey(HttpCall call) throws IOException {
        JsonObject body = call.bodyJson();
        if (body == null || !body.has("text")) {
            gatewayError(call, 400, "text is required");
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("key", sign(body.get("text").getAsString()));
        call.json(200, json);
    }

    /**
     * POST prod/app/guest/auth {"deviceid","timestamp","authkey"}: the key must be the one prod gave
     * for timestamp + deviceid. Answers the device's guest user with an mpx authorization.
     */
    private void guestAuth(HttpCall call) throws IOException {
        JsonObject body = call.bodyJson();
        if (body == null || !body.has("deviceid") || !body.has("timestamp") || !body.has("authkey")) {
            gatewayError(call, 400, "deviceid, timestamp and authkey are required");
            return;
        }
        String deviceId = body.get("deviceid").getAsString();
        String expected = sign(body.get("timestamp").getAsString() + deviceId);
        if (!expected.equals(body.get("authkey").getAsString())) {
            gatewayError(call, 401, "invalid authkey");
            return;
        }
        JsonObject guest = guestsByDevice.computeIfAbsent(deviceId, this::newGuest);
        // The gateway answers one flat object: the mpx authorization and the guest user's fields.
        JsonObject signIn = authorization(guest, null);
        for (Map.Entry<String, JsonElement> field : userJson(guest, true).entrySet()) {
            if (!field.getKey().equals("profiles")) signIn.add(field.getKey(), field.getValue());
        }
        JsonObject json = new JsonObject();
        json.add("signInResponse", signIn);
        call.json(200, json);
    }

    private JsonObject newGuest(String deviceId) {
        int id = nextId.incrementAndGet();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("name", "Guest");
        profile.addProperty("username", "guest" + id);
        profile.addProperty("public_id", UUID.randomUUID().toString());
        profile.add("external_services", new JsonArray());
        JsonObject guest = new JsonObject();
        guest.addProperty("id", id);
        guest.addProperty("name", "Guest");
        guest.addProperty("public_id", profile.get("public_id").getAsString());
        guest.addProperty("registered", false);
        guest.addProperty("role", "guest");
        guest.addProperty("status", "active");
        guest.addProperty("device_id", deviceId);
        guest.add("profile", profile);
        guest.add("subscriptions", new JsonArray());
        synchronized (users) {
            users.add(guest);
        }
        return guest;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(gatewaySecret, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void gatewayError(HttpCall call, int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        call.json(status, json);
    }

    // SSO admin and carrier

    /**
     * POST /api/adminapi/checkaccountstatus with an SSO request {"siginfo": {...}, "body": {...}}.
     * Result code "01" for a well-formed request from the configured partner, else an SSO error.
     */
    private void accountStatus(HttpCall call) throws IOException {
        JsonObject request = call.bodyJson();
        JsonObject siginfo = request == null ? null : request.getAsJsonObject("siginfo");
        JsonObject body = request == null ? null : request.getAsJsonObject("body");
        JsonObject answer = new JsonObject();
        if (siginfo == null || body == null) {
            answer.addProperty("result", "0");
            answer.addProperty("resultcode", "101");
            answer.add("resulterrorarray", ssoErrors("101", "Invalid request"));
        } else if (body.has("partnerkey")
                && !appGrid.metadataObject("sso").get("pk").getAsString().equals(body.get("partnerkey").getAsString())) {
            answer.addProperty("result", "0");
            answer.addProperty("resultcode", "102");
            answer.add("resulterrorarray", ssoErrors("102", "Unknown partner"));
        } else {
            answer.addProperty("result", "1");
            answer.addProperty("resultcode", "01");
            for (String key : new String[]{"portaluserid", "hemisphereid", "userid"}) {
                if (body.has(key)) answer.add(key, body.get(key));
            }
        }
        JsonObject json = new JsonObject();
        json.add("siginfo", siginfo != null ? siginfo : new JsonObject());
        json.add("body", answer);
        call.json(200, json);
    }

    private static JsonArray ssoErrors(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("errorcode", code);
        error.addProperty("errordescription", description);
        error.addProperty("erroruimessage", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return errors;
    }

    /** Telkomsel's lookup: the MSISDN the carrier put on the request, or "" off its network. */
    private void carrierLookup(HttpCall call) throws IOException {
        String msisdn = call.header(MSISDN_HEADER);
        if (msisdn == null) msisdn = simOnCarrier.apply(call.param("deviceId"));
        JsonObject json = new JsonObject();
        json.addProperty("guid", call.param("guid"));
        json.addProperty("deviceId", call.param("deviceId"));
        json.addProperty("network", call.param("network"));
        json.addProperty("location", call.param("location"));
        json.addProperty("package", call.param("package"));
        json.addProperty("isMsisdnAvailable", msisdn != null);
        json.addProperty("msisdn", msisdn == null ? "" : msisdn);
        call.json(200, json);
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
