// Local stand-in for the app's servers, used only by tests and the start command:
// linking a Facebook account to a signed-in user and undoing it, as the settings screen does it.
// Link: the SSO service keeps the Facebook business token on the portal account (signed request
// api/facebook/linkfbidtouser), then the Tribe API adds the login service to the profile
// (POST /api/v3/profiles/{id}/login_services). Unlink: the Tribe API drops the login service
// (DELETE /api/v3/profiles/{id}/login_services/{reference}), then the SSO service forgets the
// token (api/facebook/unlinkfbidfromuser). Tribe calls need the user's own token and profile.
// Profiles are TribeApi's users, portal accounts AccountApi's.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

final class FacebookLinkApi {

    private final TribeApi tribe;
    private final AccountApi accounts;
    private final AtomicInteger nextServiceId = new AtomicInteger(31000);

    FacebookLinkApi(TribeApi tribe, AccountApi accounts) {
        this.tribe = tribe;
        this.accounts = accounts;
    }

    void register(StubServer server) {
        server.route("POST", "/api/facebook/linkfbidtouser", (call, m) -> linkFacebook(call));
        server.route("POST", "/api/v3/profiles/(\\d+)/login_services/?",
                (call, m) -> addLoginService(call, Integer.parseInt(m.group(1))));
        server.route("DELETE", "/api/v3/profiles/(\\d+)/login_services/([^/]+)",
                (call, m) -> deleteLoginService(call, Integer.parseInt(m.group(1)), HttpCall.decode(m.group(2))));
        server.route("POST", "/api/facebook/unlinkfbidfromuser", (call, m) -> unlinkFacebook(call));
    }

    private void linkFacebook(HttpCall call) throws IOException {
        JsonObject body = accounts.ssoRequest(call, "sso", "businesstoken", "fbemail", "language", "partnerkey", "portaluserid");
        if (body == null) return;
        String businessToken = text(body, "businesstoken");
        JsonObject account = accounts.findAccount("portaluserid", text(body, "portaluserid"));
        JsonObject holder = accounts.findAccount("businesstoken", businessToken);
        if (account == null) {
            accounts.ssoReply(call, AccountApi.failure("200", "200", "No portal user for this id"));
        } else if (businessToken == null || businessToken.isEmpty()) {
            accounts.ssoReply(call, AccountApi.failure("199", "199", "A business token is required"));
        } else if (holder != null && holder != account) {
            accounts.ssoReply(call, AccountApi.failure("201", "201", "This Facebook account is linked to another user"));
        } else if (account.has("businesstoken") && !businessToken.equals(text(account, "businesstoken"))) {
            accounts.ssoReply(call, AccountApi.failure("202", "202", "Another Facebook account is linked to this user"));
        } else {
            account.addProperty("businesstoken", businessToken);
            accounts.ssoReply(call, AccountApi.ok());
        }
    }

    /** {"login_service": {"reference", "login_service_type"}} -> 201 with the stored service. */
    private void addLoginService(HttpCall call, int profileId) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject profile = token.user.getAsJsonObject("profile");
        if (profile == null || profile.get("id").getAsInt() != profileId) {
            call.error(403, "forbidden", "not your profile");
            return;
        }
        JsonObject request = call.bodyJson();
        JsonObject login = request == null || !request.has("login_service") || !request.get("login_service").isJsonObject()
                ? null : request.getAsJsonObject("login_service");
        String reference = login == null ? null : text(login, "reference");
        String type = login == null ? null : text(login, "login_service_type");
        if (reference == null || reference.isEmpty() || type == null || type.isEmpty()) {
            call.error(422, "unprocessable_entity", "login_service needs a reference and a login_service_type");
            return;
        }
        JsonObject other = tribe.findUserWithExternalService(reference);
        if (other != null && other != token.user) {
            call.error(422, "unprocessable_entity", "the login service is linked to another user");
            return;
        }
        synchronized (token.user) {
            if (!profile.has("external_services")) profile.add("external_services", new JsonArray());
            JsonArray services = profile.getAsJsonArray("external_services");
            for (JsonElement element : services) {
                JsonObject service = element.getAsJsonObject();
                if (reference.equals(text(service, "reference")) && type.equalsIgnoreCase(text(service, "login_service_type"))) {
                    call.json(201, service);
                    return;
                }
            }
            JsonObject service = new JsonObject();
            service.addProperty("id", nextServiceId.incrementAndGet());
            service.addProperty("reference", reference);
            service.addProperty("login_service_type", type);
            services.add(service);
            call.json(201, service);
        }
    }

    private void deleteLoginService(HttpCall call, int profileId, String reference) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject profile = token.user.getAsJsonObject("profile");
        if (profile == null || profile.get("id").getAsInt() != profileId) {
            call.error(403, "forbidden", "not your profile");
            return;
        }
        synchronized (token.user) {
            JsonArray services = profile.getAsJsonArray("external_services");
            for (int i = 0; services != null && i < services.size(); i++) {
                JsonObject service = services.get(i).getAsJsonObject();
                if (reference.equals(text(service, "reference")) || reference.equals(text(service, "id"))) {
                    services.remove(i);
                    call.empty(204);
                    return;
                }
            }
        }
        call.error(404, "not_found", "no login service " + reference);
    }

    private void unlinkFacebook(HttpCall call) throws IOException {
        JsonObject body = accounts.ssoRequest(call, "sso", "language", "partnerkey", "portaluserid");
        if (body == null) return;
        JsonObject account = accounts.findAccount("portaluserid", text(body, "portaluserid"));
        if (account == null) {
            accounts.ssoReply(call, AccountApi.failure("200", "200", "No portal user for this id"));
        } else if (!account.has("businesstoken")) {
            accounts.ssoReply(call, AccountApi.failure("201", "F201", "No Facebook account is linked"));
        } else {
            account.remove("businesstoken");
            accounts.ssoReply(call, AccountApi.ok());
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
