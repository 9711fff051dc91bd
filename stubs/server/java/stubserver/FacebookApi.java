// Local stand-in for the app's servers, used only by tests and the start command: Facebook's
// sign-in service, plain. Its login dialog (POST /dialog/oauth with client_id, scope, email and
// password) signs in one of the Facebook accounts in account/facebook.json and issues an access
// token for that app id and the asked-for scopes; the Graph API's /me answers the token's user
// with the fields asked for (the email only with the "email" scope), and /me/friends the friends
// (account/facebook.json "friends") who let the same app see their friends, when the token may
// too ("user_friends"). The Facebook SDK reaches it through its domain setting
// (FacebookSdk.setFacebookDomain).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FacebookApi {

    private static final long TOKEN_SECONDS = 60L * 24 * 60 * 60;

    private static final class Grant {
        final JsonObject user;
        final String appId;
        final Set<String> scopes;
        final long expiresAt;

        Grant(JsonObject user, String appId, Set<String> scopes, long expiresAt) {
            this.user = user;
            this.appId = appId;
            this.scopes = scopes;
            this.expiresAt = expiresAt;
        }
    }

    private final List<JsonObject> users = new ArrayList<>();
    /** access token -> what it grants */
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();

    FacebookApi(Data data) {
        for (JsonElement user : data.json("/account/facebook.json").getAsJsonObject().getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
    }

    void register(StubServer server) {
        server.route("POST", "(/v[0-9.]+)?/dialog/oauth", (call, m) -> login(call));
        server.route("GET", "(/v[0-9.]+)?/me", (call, m) -> me(call));
        server.route("GET", "(/v[0-9.]+)?/me/friends", (call, m) -> friends(call));
    }

    private void login(HttpCall call) throws IOException {
        Map<String, String> form = call.form();
        String appId = form.get("client_id");
        JsonObject user = null;
        for (JsonObject candidate : users) {
            if (candidate.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")))
                    && candidate.get("password").getAsString().equals(form.get("password"))) {
                user = candidate;
            }
        }
        if (appId == null || appId.isEmpty()) {
            graphError(call, 400, 101, "Missing client_id parameter.");
            return;
        }
        if (user == null) {
            graphError(call, 401, 1, "The email or password you entered is incorrect.");
            return;
        }
        Set<String> scopes = new LinkedHashSet<>();
        scopes.add("public_profile");
        for (String scope : String.valueOf(form.get("scope")).split(",")) {
            if (!scope.trim().isEmpty() && !"null".equals(scope.trim())) scopes.add(scope.trim());
        }
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Grant(user, appId, scopes, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", TOKEN_SECONDS);
        answer.add("user_id", user.get("id"));
        answer.addProperty("granted_scopes", String.join(",", scopes));
        answer.addProperty("denied_scopes", "");
        call.json(200, answer);
    }

    /** The grant of the request's live access token, or null after answering the Graph API's token error. */
    private Grant validGrant(HttpCall call) throws IOException {
        String token = call.param("access_token");
        Grant grant = token == null ? null : tokens.get(token);
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            graphError(call, 400, 190, "Invalid OAuth access token.");
            return null;
        }
        return grant;
    }

    /** GET /me?fields=a,b&access_token=T */
    private void me(HttpCall call) throws IOException {
        Grant grant = validGrant(call);
        if (grant == null) return;
        String fields = call.param("fields") == null ? "id,name" : call.param("fields");
        JsonObject user = grant.user;
        JsonObject answer = new JsonObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("name")) {
                answer.addProperty("name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
            } else if (field.equals("email")) {
                if (grant.scopes.contains("email")) answer.add("email", user.get("email"));
            } else if (!field.equals("password") && user.has(field)) {
                answer.add(field, user.get(field));
            }
        }
        answer.add("id", user.get("id"));
        call.json(200, answer);
    }

    /**
     * GET /me/friends?fields=a,b&access_token=T: the user's friends who signed in to the same app
     * granting "user_friends", each with its id and the fields asked for; none unless the token
     * holds "user_friends" too.
     */
    private void friends(HttpCall call) throws IOException {
        Grant grant = validGrant(call);
        if (grant == null) return;
        String fields = call.param("fields") == null ? "id,name" : call.param("fields");
        JsonArray data = new JsonArray();
        if (grant.scopes.contains("user_friends") && grant.user.has("friends")) {
            for (JsonElement friendId : grant.user.getAsJsonArray("friends")) {
                JsonObject friend = null;
                for (Grant other : tokens.values()) {
                    if (other.user.get("id").equals(friendId) && other.appId.equals(grant.appId)
                            && other.scopes.contains("user_friends")) friend = other.user;
                }
                if (friend == null) continue;
                JsonObject entry = new JsonObject();
                entry.add("id", friendId);
                for (String field : fields.split(",")) {
                    if (field.trim().equals("installed")) entry.addProperty("installed", true);
                    if (field.trim().equals("name")) {
                        entry.addProperty("name", friend.get("first_name").getAsString() + " " + friend.get("last_name").getAsString());
                    }
                }
                data.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(200, answer);
    }

    /** The Graph API's error body: {"error": {"message", "type", "code"}}. */
    private static void graphError(HttpCall call, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        call.json(status, body);
    }
}
