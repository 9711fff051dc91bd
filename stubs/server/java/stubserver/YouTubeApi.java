// Local stand-in for the app's servers, used only by tests and the start command:
// the YouTube landing service the app reads its free-video rails from (youtube/youtube.json).
// GET /service/api/landing/{title}/detailed?lang&catalog: the landing's rows of playlists for
// that catalogue (country) and language; GET /service/api/media/YoutubePlaylist/{id}/details:
// one playlist's videos; GET /related/?pid=X: the videos related to program guid X.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class YouTubeApi {

    private final JsonObject landings;
    private final JsonObject playlists;

    YouTubeApi(Data data) {
        JsonObject json = data.json("/youtube/youtube.json").getAsJsonObject();
        landings = json.getAsJsonObject("landings");
        playlists = json.getAsJsonObject("playlists");
    }

    void register(StubServer server) {
        server.route("GET", "/service/api/landing/([^/]+)/detailed", (call, m) -> landing(call, HttpCall.decode(m.group(1))));
        server.route("GET", "/service/api/media/YoutubePlaylist/([^/]+)/details", (call, m) -> playlist(call, HttpCall.decode(m.group(1))));
        server.route("GET", "/related/?", (call, m) -> related(call));
    }

    /** Rows of bands ({"items": [{"items": [{id, title}]}]}); a missing catalogue or language gives no rows. */
    private void landing(HttpCall call, String title) throws IOException {
        if (!landings.has(title)) {
            call.error(404, "not_found", "no landing " + title);
            return;
        }
        JsonObject byCatalog = landings.getAsJsonObject(title);
        String catalog = call.param("catalog");
        String lang = call.param("lang");
        JsonArray rows = new JsonArray();
        if (catalog != null && byCatalog.has(catalog) && lang != null && byCatalog.getAsJsonObject(catalog).has(lang)) {
            for (JsonElement row : byCatalog.getAsJsonObject(catalog).getAsJsonArray(lang)) {
                JsonArray bands = new JsonArray();
                for (JsonElement id : row.getAsJsonArray()) {
                    JsonObject band = new JsonObject();
                    band.add("id", id);
                    band.add("title", playlists.getAsJsonObject(id.getAsString()).get("title"));
                    bands.add(band);
                }
                JsonObject rowJson = new JsonObject();
                rowJson.add("items", bands);
                rows.add(rowJson);
            }
        }
        JsonObject json = new JsonObject();
        json.add("items", rows);
        call.json(200, json);
    }

    private void playlist(HttpCall call, String id) throws IOException {
        if (!playlists.has(id)) {
            call.error(404, "not_found", "no playlist " + id);
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement video : playlists.getAsJsonObject(id).getAsJsonArray("videos")) {
            items.add(video(video.getAsJsonObject()));
        }
        JsonObject json = new JsonObject();
        json.add("items", items);
        call.json(200, json);
    }

    /** The videos of every playlist whose related guids hold pid (each video once). */
    private void related(HttpCall call) throws IOException {
        String pid = call.param("pid");
        if (pid == null || pid.isEmpty()) {
            call.error(400, "invalid_request", "pid is required");
            return;
        }
        JsonArray videos = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Map.Entry<String, JsonElement> playlist : playlists.entrySet()) {
            for (JsonElement element : playlist.getValue().getAsJsonObject().getAsJsonArray("videos")) {
                JsonObject video = element.getAsJsonObject();
                for (JsonElement guid : video.getAsJsonArray("related")) {
                    if (guid.getAsString().equals(pid) && seen.add(video.get("id").getAsString())) {
                        videos.add(video(video));
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("packid", pid);
        json.addProperty("rows", videos.size());
        json.add("videos", videos);
        call.json(200, json);
    }

    private static JsonObject video(JsonObject video) {
        JsonObject out = new JsonObject();
        for (String field : new String[]{"id", "media_id", "title", "desc"}) out.add(field, video.get(field));
        return out;
    }
}
