// Local stand-in for the app's servers, used only by tests and the start command:
// the Tribe API's side of linking a Facebook account to a signed-in user and undoing it, as the
// settings screen does it (the SSO service's side, api/facebook/linkfbidtouser and
// unlinkfbidfromuser, is AccountApi's). Link: the Tribe API adds the login service to the profile
// (POST /api/v3/profiles/{id}/login_services). Unlink: it drops the login service
// (DELETE /api/v3/profiles/{id}/login_services/{reference}). Tribe calls need the user's own token
// and profile. Profiles are TribeApi's users.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Both routes take the caller's token from tribe.userToken and stop if it gives null, then answer
 * 403 unless the path's id is the token user's profile id. Adding keeps one entry per reference
 * and type, answers 201 with an existing match, and refuses a reference that another user holds.
 * Deleting removes the first service whose reference or id equals the path value. Both change the
 * profile under a lock on the user object.
 */
final class FacebookLinkApi {

    private final TribeApi tribe;
    private final AtomicInteger nextServiceId = new AtomicInteger(31000);

    FacebookLinkApi(TribeApi tribe) {
        this.tribe = tribe;
    }

    void register(StubServer server) {
        server.route("POST", "/api/v3/profiles/(\\d+)/login_services/?",
                (call, m) -> addLoginService(call, Integer.parseInt(m.group(1))));
        server.route("DELETE", "/api/v3/profiles/(\\d+)/login_services/([^/]+)",
                (call, m) -> deleteLoginService(call, Integer.parseInt(m.group(1)), HttpCall.decode(m.group(2))));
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

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
