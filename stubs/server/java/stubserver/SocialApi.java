// Local stand-in for the app's servers, used only by tests and the start command:
// the social side of the Tribe API (profiles, username check, avatar upload, followers and
// followees, playlists with their contents and followers, each profile's watchlist playlist) and
// thePlatform's user lists (UserList / UserListItem data services, ?schema=1.0&form=json forms).
// Everything lives in memory: seeded from tribe/social.json and the users of tribe/users.json,
// then created, changed and deleted by the requests. Tribe calls need a bearer token of TribeApi,
// user-list calls the mpx token TribeApi handed out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialApi {

    private static final String USER_LIST_BASE = "http://data.userprofile.community.theplatform.com/userprofile/data/UserList/";
    private static final String USER_LIST_ITEM_BASE = "http://data.userprofile.community.theplatform.com/userprofile/data/UserListItem/";
    private static final int NAME_MIN = 3;
    private static final int NAME_MAX = 40;

    private final String origin;
    private final TribeApi tribe;
    private final String drmAccount;
    private final Object lock = new Object();
    /** Profiles of people who do not sign in here; users' profiles live in TribeApi's users. */
    private final Map<Integer, JsonObject> others = new LinkedHashMap<>();
    /** follower -> (followee -> when) */
    private final Map<Integer, Map<Integer, Long>> follows = new HashMap<>();
    private final Map<Integer, JsonObject> playlists = new LinkedHashMap<>();
    /** playlist id -> contents in no particular order (sorted when answered) */
    private final Map<Integer, List<JsonObject>> contents = new HashMap<>();
    /** playlist id -> (follower profile id -> when) */
    private final Map<Integer, Map<Integer, Long>> playlistFollowers = new HashMap<>();
    /** profile id -> its watchlist playlist id */
    private final Map<Integer, Integer> watchlists = new HashMap<>();
    /** uploaded avatars by path */
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** thePlatform user lists and items */
    private final Map<Integer, JsonObject> userLists = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> userListItems = new LinkedHashMap<>();
    private final AtomicInteger nextPlaylistId = new AtomicInteger(6000);
    private final AtomicInteger nextContentId = new AtomicInteger(70000);
    private final AtomicInteger nextUserListId = new AtomicInteger(800000);
    private final AtomicInteger nextUserListItemId = new AtomicInteger(900000);
    /** a strictly increasing clock, so "most recent first" orders are stable */
    private final AtomicLong clock = new AtomicLong(System.currentTimeMillis());

    SocialApi(Data data, String origin, TribeApi tribe, AppGridApi appGrid) {
        this.origin = origin;
        this.tribe = tribe;
        this.drmAccount = appGrid.metadataObject("drm").getAsJsonObject("wv").get("account").getAsString();
        JsonObject seed = data.json("/tribe/social.json").getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("profiles")) {
            JsonObject profile = p.getAsJsonObject();
            others.put(profile.get("id").getAsInt(), profile);
        }
        for (JsonElement f : seed.getAsJsonArray("follows")) {
            JsonArray pair = f.getAsJsonArray();
            follows.computeIfAbsent(pair.get(0).getAsInt(), k -> new LinkedHashMap<>()).put(pair.get(1).getAsInt(), now());
        }
        for (JsonElement p : seed.getAsJsonArray("playlists")) {
            JsonObject seeded = p.getAsJsonObject();
            int id = seeded.get("id").getAsInt();
            JsonObject playlist = newPlaylist(id, seeded.get("creator_id").getAsInt(), seeded.get("title").getAsString());
            playlist.addProperty("description", seeded.get("description").getAsString());
            setPrivacy(playlist, "private".equals(seeded.get("privacy_type").getAsString()));
            playlists.put(id, playlist);
            for (JsonElement guid : seeded.getAsJsonArray("contents")) {
                addContent(id, guid.getAsString(), null);
            }
            if (!contents.get(id).isEmpty()) {
                playlist.addProperty("cover", origin + "/assets/cover_" + contents.get(id).get(0).get("mpx_uri").getAsString() + ".png");
            }
            Map<Integer, Long> followers = playlistFollowers.computeIfAbsent(id, k -> new LinkedHashMap<>());
            for (JsonElement follower : seeded.getAsJsonArray("followers")) followers.put(follower.getAsInt(), now());
        }
        // The signing-in users' profiles (also answered by /profiles/me) carry the counts of the
        // follow edges and the avatar under the names the app reads.
        for (JsonObject profile : allProfiles()) syncCounts(profile.get("id").getAsInt());
    }

    void register(StubServer server) {
        // profiles
        server.route("GET", "/api/v3/profiles/?", (call, m) -> searchProfiles(call));
        server.route("HEAD", "/api/v3/profiles/username", (call, m) -> checkUsername(call));
        server.route("GET", "/api/v3/profiles/(\\d+)", (call, m) -> getProfile(call, id(m)));
        server.route("PATCH", "/api/v3/profiles/(\\d+)", (call, m) -> updateProfile(call, id(m)));
        server.route("POST", "/api/v3/profiles/(\\d+)/avatar", (call, m) -> uploadAvatar(call, id(m)));
        server.route("GET", "/avatars/([0-9a-f-]+\\.jpeg)", (call, m) -> sendAvatar(call, m.group(1)));
        server.route("GET", "/api/v3/profiles/(\\d+)/(followers|followees)/?", (call, m) -> followList(call, id(m), m.group(2)));
        server.route("POST", "/api/v3/profiles/(\\d+)/followees/?", (call, m) -> follow(call, id(m)));
        server.route("DELETE", "/api/v3/profiles/(\\d+)/followees/(\\d+)", (call, m) -> unfollow(call, id(m), Integer.parseInt(m.group(2))));
        server.route("GET", "/api/v3/profiles/(\\d+)/watchlist", (call, m) -> watchlist(call, id(m)));
        server.route("GET", "/api/v3/profiles/(\\d+)/playlists/?", (call, m) -> profilePlaylists(call, id(m)));
        // playlists
        server.route("GET", "/api/v3/playlists/?", (call, m) -> searchPlaylists(call));
        server.route("POST", "/api/v3/playlists/?", (call, m) -> createPlaylist(call));
        server.route("GET", "/api/v3/playlists/(\\d+)", (call, m) -> getPlaylist(call, id(m)));
        server.route("PATCH", "/api/v3/playlists/(\\d+)", (call, m) -> updatePlaylist(call, id(m)));
        server.route("DELETE", "/api/v3/playlists/(\\d+)", (call, m) -> deletePlaylist(call, id(m)));
        server.route("GET", "/api/v3/playlists/(\\d+)/contents/?", (call, m) -> playlistContents(call, id(m)));
        server.route("POST", "/api/v3/playlists/(\\d+)/followers/?", (call, m) -> followPlaylist(call, id(m), true));
        server.route("DELETE", "/api/v3/playlists/(\\d+)/followers/?", (call, m) -> followPlaylist(call, id(m), false));
        server.route("POST", "/api/v3/playlists_contents/?", (call, m) -> postContent(call));
        server.route("PATCH", "/api/v3/playlists_contents/?", (call, m) -> placeContent(call));
        server.route("DELETE", "/api/v3/playlists_contents/?", (call, m) -> deleteContent(call));
        // thePlatform user lists
        server.route("GET", "/userprofile/data/UserList/?", (call, m) -> getUserLists(call));
        server.route("POST", "/userprofile/data/UserList/?", (call, m) -> createUserList(call));
        server.route("GET", "/userprofile/data/UserListItem/?", (call, m) -> getUserListItems(call));
        server.route("POST", "/userprofile/data/UserListItem/?", (call, m) -> addUserListItem(call));
        server.route("PUT", "/userprofile/data/UserListItem/([^/]+)", (call, m) -> updateUserListItem(call, HttpCall.decode(m.group(1))));
        server.route("DELETE", "/userprofile/data/UserListItem/([^/]+)", (call, m) -> deleteUserListItems(call, HttpCall.decode(m.group(1))));
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    private long now() {
        return clock.updateAndGet(previous -> Math.max(previous + 1, System.currentTimeMillis()));
    }

    // Profiles

    /** The stored profile object (shared with TribeApi for signing-in users), or null. */
    private JsonObject profile(int id) {
        JsonObject other = others.get(id);
        if (other != null) return other;
        synchronized (tribe.users) {
            for (JsonObject user : tribe.users) {
                JsonObject profile = user.getAsJsonObject("profile");
                if (profile != null && profile.get("id").getAsInt() == id) return profile;
            }
        }
        return null;
    }

    private List<JsonObject> allProfiles() {
        List<JsonObject> all = new ArrayList<>();
        synchronized (tribe.users) {
            for (JsonObject user : tribe.users) {
                if (user.has("profile")) all.add(user.getAsJsonObject("profile"));
            }
        }
        all.addAll(others.values());
        return all;
    }

    private static int profileId(TribeApi.Token token) {
        return token.user.getAsJsonObject("profile").get("id").getAsInt();
    }

    /** The caller's profile id, or 0 for an application token. */
    private static int viewerId(TribeApi.Token token) {
        return token.user == null ? 0 : profileId(token);
    }

    private int followerCount(int id) {
        int count = 0;
        for (Map<Integer, Long> followees : follows.values()) {
            if (followees.containsKey(id)) count++;
        }
        return count;
    }

    private int followeeCount(int id) {
        Map<Integer, Long> followees = follows.get(id);
        return followees == null ? 0 : followees.size();
    }

    private boolean isFollowing(int follower, int followee) {
        Map<Integer, Long> followees = follows.get(follower);
        return followees != null && followees.containsKey(followee);
    }

    /** A profile as the app's Profile reads it, seen by the given viewer. */
    private JsonObject profileJson(JsonObject stored, int viewer, boolean withExternalServices) {
        int id = stored.get("id").getAsInt();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.add("name", stored.get("name"));
        if (stored.has("username")) json.add("username", stored.get("username"));
        if (stored.has("public_id")) json.add("public_id", stored.get("public_id"));
        json.addProperty("description", stored.has("description") ? stored.get("description").getAsString() : "");
        String avatar = stored.has("avatar") ? stored.get("avatar").getAsString()
                : stored.has("avatar_url") ? stored.get("avatar_url").getAsString() : null;
        if (avatar != null) json.addProperty("avatar", avatar);
        json.addProperty("follower_count", String.valueOf(followerCount(id)));
        json.addProperty("followee_count", String.valueOf(followeeCount(id)));
        json.addProperty("following", viewer != 0 && isFollowing(viewer, id));
        json.addProperty("me", viewer == id);
        if (withExternalServices && stored.has("external_services")) json.add("external_services", stored.get("external_services"));
        return json;
    }

    /** Keeps the stored profile's own counters in step, so /profiles/me shows them too. */
    private void syncCounts(int id) {
        JsonObject stored = profile(id);
        if (stored == null) return;
        stored.addProperty("follower_count", String.valueOf(followerCount(id)));
        stored.addProperty("followee_count", String.valueOf(followeeCount(id)));
        if (stored.has("followers_count")) stored.addProperty("followers_count", followerCount(id));
        if (stored.has("following_count")) stored.addProperty("following_count", followeeCount(id));
        if (!stored.has("avatar") && stored.has("avatar_url")) stored.add("avatar", stored.get("avatar_url"));
    }

    private void getProfile(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            JsonObject stored = profile(id);
            if (stored == null) {
                call.error(404, "not_found", "no profile " + id);
                return;
            }
            call.json(200, profileJson(stored, viewerId(token), includes(call, "external_services")));
        }
    }

    /** GET profiles?name=&page=&per_page=&sort=-follower_count, or ?external_ids=a,b */
    private void searchProfiles(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            String name = call.param("name");
            String externalIds = call.param("external_ids");
            Set<String> wantedExternal = new HashSet<>();
            if (externalIds != null) {
                for (String e : externalIds.split(",")) if (!e.trim().isEmpty()) wantedExternal.add(e.trim());
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject stored : allProfiles()) {
                if (name != null && !matchesName(stored, name)) continue;
                if (externalIds != null && !hasExternalId(stored, wantedExternal)) continue;
                if ("guest".equals(text(stored, "name").toLowerCase(Locale.ROOT)) && stored.has("username")
                        && text(stored, "username").startsWith("guest")) continue;
                found.add(stored);
            }
            int viewer = viewerId(token);
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject stored : found) answer.add(profileJson(stored, viewer, includes(call, "external_services")));
            sortBy(answer, call.param("sort"));
            sendPage(call, answer);
        }
    }

    private static boolean matchesName(JsonObject profile, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return text(profile, "name").toLowerCase(Locale.ROOT).contains(q)
                || text(profile, "username").toLowerCase(Locale.ROOT).contains(q);
    }

    private static boolean hasExternalId(JsonObject profile, Set<String> wanted) {
        if (!profile.has("external_services")) return false;
        for (JsonElement service : profile.getAsJsonArray("external_services")) {
            if (wanted.contains(text(service.getAsJsonObject(), "reference"))) return true;
        }
        return false;
    }

    /** HEAD profiles/username with X-Username: 204 when some other profile has that name, 404 when free. */
    private void checkUsername(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        String wanted = call.header("X-Username");
        if (wanted == null || wanted.trim().isEmpty()) {
            call.empty(400);
            return;
        }
        synchronized (lock) {
            call.empty(nameTaken(wanted, viewerId(token)) ? 204 : 404);
        }
    }

    private boolean nameTaken(String name, int exceptId) {
        for (JsonObject stored : allProfiles()) {
            if (stored.get("id").getAsInt() == exceptId) continue;
            if (text(stored, "name").equalsIgnoreCase(name.trim()) || text(stored, "username").equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The caller's token when profile id is the caller's own; else the call is refused and null given. */
    private TribeApi.Token ownerToken(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token != null && profileId(token) != id) {
            call.error(403, "forbidden", "profile " + id + " is not the caller's");
            return null;
        }
        return token;
    }

    /** PATCH profiles/{id} {"profile":{"name","description"}}: the caller's own profile only. */
    private void updateProfile(HttpCall call, int id) throws IOException {
        TribeApi.Token token = ownerToken(call, id);
        if (token == null) return;
        JsonObject body = call.bodyJson();
        JsonObject changes = body == null ? null : body.getAsJsonObject("profile");
        if (changes == null) {
            call.error(422, "unprocessable_entity", "a profile object is required");
            return;
        }
        synchronized (lock) {
            JsonObject stored = profile(id);
            if (changes.has("name")) {
                String name = changes.get("name").getAsString().trim();
                if (name.length() < NAME_MIN || name.length() > NAME_MAX) {
                    call.error(422, "unprocessable_entity", "name must be " + NAME_MIN + " to " + NAME_MAX + " characters");
                    return;
                }
                if (nameTaken(name, id)) {
                    call.error(422, "unprocessable_entity", "name has already been taken");
                    return;
                }
                stored.addProperty("name", name);
            }
            if (changes.has("description") && !changes.get("description").isJsonNull()) {
                stored.addProperty("description", changes.get("description").getAsString());
            }
        }
        call.empty(204);
    }

    /** POST profiles/{id}/avatar, multipart part "avatar": 201 {"avatar": url of the stored image}. */
    private void uploadAvatar(HttpCall call, int id) throws IOException {
        TribeApi.Token token = ownerToken(call, id);
        if (token == null) return;
        byte[] bytes = multipartFile(call, "avatar");
        if (bytes == null || bytes.length == 0) {
            call.error(422, "unprocessable_entity", "an avatar image part is required");
            return;
        }
        String name = UUID.randomUUID() + ".jpeg";
        String url = origin + "/avatars/" + name;
        synchronized (lock) {
            avatars.put(name, bytes);
            profile(id).addProperty("avatar", url);
        }
        JsonObject json = new JsonObject();
        json.addProperty("avatar", url);
        call.json(201, json);
    }

    /** The raw bytes of a multipart/form-data part, or null. */
    private static byte[] multipartFile(HttpCall call, String part) {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        int from = 0;
        while ((from = text.indexOf(boundary, from)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", from);
            int next = text.indexOf(boundary, from + boundary.length());
            if (headersEnd < 0 || next < 0) return null;
            if (text.substring(from, headersEnd).contains("name=\"" + part + "\"")) {
                int end = next - 2; // the CRLF before the next boundary
                return java.util.Arrays.copyOfRange(call.body, headersEnd + 4, Math.max(headersEnd + 4, end));
            }
            from = next;
        }
        return null;
    }

    private void sendAvatar(HttpCall call, String name) throws IOException {
        byte[] bytes;
        synchronized (lock) {
            bytes = avatars.get(name);
        }
        if (bytes == null) {
            call.error(404, "not_found", "no avatar " + name);
        } else {
            call.send(200, "image/jpeg", bytes);
        }
    }

    /** GET profiles/{id}/followers|followees/?page&per_page&sort=-updated_at[&name=] */
    private void followList(HttpCall call, int id, String which) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            if (profile(id) == null) {
                call.error(404, "not_found", "no profile " + id);
                return;
            }
            List<int[]> edges = new ArrayList<>();
            final Map<Integer, Long> when = new HashMap<>();
            if ("followees".equals(which)) {
                Map<Integer, Long> followees = follows.get(id);
                if (followees != null) when.putAll(followees);
            } else {
                for (Map.Entry<Integer, Map<Integer, Long>> e : follows.entrySet()) {
                    Long at = e.getValue().get(id);
                    if (at != null) when.put(e.getKey(), at);
                }
            }
            String name = call.param("name");
            int viewer = viewerId(token);
            List<JsonObject> answer = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : when.entrySet()) {
                JsonObject stored = profile(e.getKey());
                if (stored == null || (name != null && !name.isEmpty() && !matchesName(stored, name))) continue;
                JsonObject json = profileJson(stored, viewer, false);
                json.addProperty("updated_at", e.getValue());
                answer.add(json);
            }
            sortBy(answer, call.param("sort") == null ? "-updated_at" : call.param("sort"));
            for (JsonObject json : answer) json.remove("updated_at");
            sendPage(call, answer);
        }
    }

    /** POST profiles/{me}/followees {"followee":{"id":N}}: 204; 422 when already following or oneself. */
    private void follow(HttpCall call, int id) throws IOException {
        TribeApi.Token token = ownerToken(call, id);
        if (token == null) return;
        JsonObject body = call.bodyJson();
        JsonObject followee = body == null ? null : body.getAsJsonObject("followee");
        if (followee == null || !followee.has("id")) {
            call.error(422, "unprocessable_entity", "a followee id is required");
            return;
        }
        int target = followee.get("id").getAsInt();
        synchronized (lock) {
            if (profile(target) == null) {
                call.error(404, "not_found", "no profile " + target);
                return;
            }
            if (target == id || isFollowing(id, target)) {
                call.error(422, "unprocessable_entity", target == id ? "a profile cannot follow itself" : "already following " + target);
                return;
            }
            follows.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(target, now());
            syncCounts(id);
            syncCounts(target);
        }
        call.empty(204);
    }

    /** DELETE profiles/{me}/followees/{id}: 204; 404 when not following. */
    private void unfollow(HttpCall call, int id, int target) throws IOException {
        TribeApi.Token token = ownerToken(call, id);
        if (token == null) return;
        synchronized (lock) {
            Map<Integer, Long> followees = follows.get(id);
            if (followees == null || followees.remove(target) == null) {
                call.error(404, "not_found", "not following " + target);
                return;
            }
            syncCounts(id);
            syncCounts(target);
        }
        call.empty(204);
    }

    // Playlists

    private JsonObject newPlaylist(int id, int creator, String title) {
        JsonObject playlist = new JsonObject();
        long at = now();
        playlist.addProperty("id", id);
        playlist.addProperty("title", title);
        playlist.addProperty("description", "");
        playlist.addProperty("cover", "");
        playlist.addProperty("creator_id", creator);
        playlist.addProperty("created_at", iso(at));
        playlist.addProperty("content_modified_at", at);
        setPrivacy(playlist, false);
        contents.put(id, new ArrayList<>());
        playlistFollowers.put(id, new LinkedHashMap<>());
        return playlist;
    }

    private static void setPrivacy(JsonObject playlist, boolean isPrivate) {
        playlist.addProperty("privacy_type_id", isPrivate ? 2 : 1);
        playlist.addProperty("privacy_type", isPrivate ? "private" : "public");
    }

    private static String iso(long millis) {
        return java.time.Instant.ofEpochMilli(millis).toString();
    }

    private static boolean isPrivate(JsonObject playlist) {
        return playlist.get("privacy_type_id").getAsInt() == 2;
    }

    private static boolean isWatchlist(JsonObject playlist) {
        return playlist.has("watchlist") && playlist.get("watchlist").getAsBoolean();
    }

    private static boolean isDeleted(JsonObject playlist) {
        return playlist.has("deleted") && playlist.get("deleted").getAsBoolean();
    }

    private static int creator(JsonObject playlist) {
        return playlist.get("creator_id").getAsInt();
    }

    /** Visible to the viewer: not deleted, and public or the viewer's own. */
    private static boolean visible(JsonObject playlist, int viewer) {
        return !isDeleted(playlist) && (!isPrivate(playlist) || creator(playlist) == viewer);
    }

    private JsonObject playlistJson(JsonObject stored, int viewer, boolean withCreator) {
        JsonObject json = stored.deepCopy();
        int id = stored.get("id").getAsInt();
        json.remove("watchlist");
        json.addProperty("content_count", contents.get(id).size());
        Map<Integer, Long> followers = playlistFollowers.get(id);
        json.addProperty("follower_count", followers.size());
        json.addProperty("following", followers.containsKey(viewer));
        if (withCreator) {
            JsonObject creator = profile(creator(stored));
            if (creator != null) json.add("creator", profileJson(creator, viewer, false));
        }
        return json;
    }

    /** The playlist for a write by the caller: answers 404 / 403 itself and returns null then. */
    private JsonObject ownPlaylist(HttpCall call, TribeApi.Token token, int id) throws IOException {
        JsonObject playlist = playlists.get(id);
        if (playlist == null || isDeleted(playlist) || (isPrivate(playlist) && creator(playlist) != profileId(token))) {
            call.error(404, "not_found", "no playlist " + id);
            return null;
        }
        if (creator(playlist) != profileId(token)) {
            call.error(403, "forbidden", "playlist " + id + " is not the caller's");
            return null;
        }
        return playlist;
    }

    /** GET profiles/{id}/watchlist: the owner's watchlist playlist, made on first use. */
    private void watchlist(HttpCall call, int id) throws IOException {
        TribeApi.Token token = ownerToken(call, id);
        if (token == null) return;
        synchronized (lock) {
            Integer playlistId = watchlists.get(id);
            if (playlistId == null) {
                playlistId = nextPlaylistId.incrementAndGet();
                JsonObject playlist = newPlaylist(playlistId, id, "Watchlist");
                setPrivacy(playlist, true);
                playlist.addProperty("watchlist", true);
                playlists.put(playlistId, playlist);
                watchlists.put(id, playlistId);
            }
            call.json(200, playlistJson(playlists.get(playlistId), id, includes(call, "creator")));
        }
    }

    /**
     * GET profiles/{id}/playlists?page&per_page&include=creator,deleted,following: the profile's
     * own playlists (private ones only for their owner), newest first, then with "following" the
     * playlists it follows (deleted ones too, flagged, with "deleted").
     */
    private void profilePlaylists(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            if (profile(id) == null) {
                call.error(404, "not_found", "no profile " + id);
                return;
            }
            int viewer = viewerId(token);
            boolean withCreator = includes(call, "creator");
            List<JsonObject> own = new ArrayList<>();
            List<JsonObject> followed = new ArrayList<>();
            for (JsonObject playlist : playlists.values()) {
                if (isWatchlist(playlist)) continue;
                int pid = playlist.get("id").getAsInt();
                if (creator(playlist) == id) {
                    if (visible(playlist, viewer)) own.add(playlistJson(playlist, viewer, withCreator));
                } else if (includes(call, "following") && playlistFollowers.get(pid).containsKey(id)) {
                    if (visible(playlist, viewer)) {
                        followed.add(playlistJson(playlist, viewer, withCreator));
                    } else if (isDeleted(playlist) && includes(call, "deleted")) {
                        followed.add(playlistJson(playlist, viewer, withCreator));
                    }
                }
            }
            sortBy(own, "-content_modified_at");
            own.addAll(followed);
            sendPage(call, own);
        }
    }

    /** GET playlists?[name=]&page&per_page&sort&include=creator: public playlists. */
    private void searchPlaylists(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            int viewer = viewerId(token);
            String name = call.param("name");
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject playlist : playlists.values()) {
                if (isWatchlist(playlist) || isDeleted(playlist) || isPrivate(playlist)) continue;
                if (name != null && !text(playlist, "title").toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) continue;
                answer.add(playlistJson(playlist, viewer, includes(call, "creator")));
            }
            sortBy(answer, call.param("sort"));
            sendPage(call, answer);
        }
    }

    /** POST playlists {"playlist":{title, cover, description, privacy_type_id}}: 200 with the playlist. */
    private void createPlaylist(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject body = call.bodyJson();
        JsonObject fields = body == null ? null : body.getAsJsonObject("playlist");
        String title = fields == null || !fields.has("title") ? "" : fields.get("title").getAsString().trim();
        if (title.isEmpty()) {
            call.error(422, "unprocessable_entity", "title can't be blank");
            return;
        }
        synchronized (lock) {
            int owner = profileId(token);
            int id = nextPlaylistId.incrementAndGet();
            JsonObject playlist = newPlaylist(id, owner, title);
            applyPlaylistFields(playlist, fields);
            playlists.put(id, playlist);
            call.json(200, playlistJson(playlist, owner, true));
        }
    }

    private static void applyPlaylistFields(JsonObject playlist, JsonObject fields) {
        if (fields.has("title") && !fields.get("title").getAsString().trim().isEmpty()) {
            playlist.addProperty("title", fields.get("title").getAsString().trim());
        }
        if (fields.has("description") && !fields.get("description").isJsonNull()) {
            playlist.addProperty("description", fields.get("description").getAsString());
        }
        if (fields.has("cover") && !fields.get("cover").isJsonNull()) {
            playlist.addProperty("cover", fields.get("cover").getAsString());
        }
        if (fields.has("privacy_type_id") && !fields.get("privacy_type_id").isJsonNull()) {
            setPrivacy(playlist, fields.get("privacy_type_id").getAsInt() == 2);
        }
    }

    private void getPlaylist(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            JsonObject playlist = playlists.get(id);
            int viewer = viewerId(token);
            if (playlist == null || !visible(playlist, viewer)) {
                call.error(404, "not_found", "no playlist " + id);
                return;
            }
            call.json(200, playlistJson(playlist, viewer, includes(call, "creator")));
        }
    }

    /** PATCH playlists/{id} {"playlist":{...}}: the owner changes title, description, cover, privacy. */
    private void updatePlaylist(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject body = call.bodyJson();
        JsonObject fields = body == null ? null : body.getAsJsonObject("playlist");
        if (fields == null) {
            call.error(422, "unprocessable_entity", "a playlist object is required");
            return;
        }
        if (fields.has("title") && fields.get("title").getAsString().trim().isEmpty()) {
            call.error(422, "unprocessable_entity", "title can't be blank");
            return;
        }
        synchronized (lock) {
            JsonObject playlist = ownPlaylist(call, token, id);
            if (playlist == null) return;
            if (isWatchlist(playlist) && (fields.has("title") || fields.has("privacy_type_id"))) {
                call.error(422, "unprocessable_entity", "the watchlist keeps its title and privacy");
                return;
            }
            applyPlaylistFields(playlist, fields);
        }
        call.empty(204);
    }

    /** DELETE playlists/{id}: the owner's; its followers then see it as deleted. */
    private void deletePlaylist(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        synchronized (lock) {
            JsonObject playlist = ownPlaylist(call, token, id);
            if (playlist == null) return;
            if (isWatchlist(playlist)) {
                call.error(422, "unprocessable_entity", "the watchlist cannot be deleted");
                return;
            }
            playlist.addProperty("deleted", true);
        }
        call.empty(204);
    }

    /** GET playlists/{id}/contents?sort=+position&page&per_page */
    private void playlistContents(HttpCall call, int id) throws IOException {
        TribeApi.Token token = tribe.anyToken(call);
        if (token == null) return;
        synchronized (lock) {
            JsonObject playlist = playlists.get(id);
            if (playlist == null || !visible(playlist, viewerId(token))) {
                call.error(404, "not_found", "no playlist " + id);
                return;
            }
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject content : contents.get(id)) answer.add(content.deepCopy());
            sortBy(answer, call.param("sort") == null ? "+position" : call.param("sort"));
            sendPage(call, answer);
        }
    }

    private JsonObject findContent(int playlistId, String mpxUri) {
        for (JsonObject content : contents.get(playlistId)) {
            if (content.get("mpx_uri").getAsString().equals(mpxUri)) return content;
        }
        return null;
    }

    /** Adds at the end, or at the given position moving the ones at and after it down. */
    private JsonObject addContent(int playlistId, String mpxUri, Integer position) {
        List<JsonObject> list = contents.get(playlistId);
        int at;
        if (position == null || position < 1) {
            at = 1;
            for (JsonObject content : list) at = Math.max(at, content.get("position").getAsInt() + 1);
        } else {
            at = position;
            for (JsonObject content : list) {
                int p = content.get("position").getAsInt();
                if (p >= at) content.addProperty("position", p + 1);
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", nextContentId.incrementAndGet());
        content.addProperty("playlist_id", playlistId);
        content.addProperty("mpx_uri", mpxUri);
        content.addProperty("position", at);
        content.addProperty("created_at", iso(now()));
        list.add(content);
        JsonObject playlist = playlists.get(playlistId);
        if (playlist != null) playlist.addProperty("content_modified_at", now());
        return content;
    }

    /** The {"playlist_content":{...}} of a request, or null after a 422. */
    private static JsonObject contentOf(HttpCall call) throws IOException {
        JsonObject body = call.bodyJson();
        JsonObject content = body == null ? null : body.getAsJsonObject("playlist_content");
        if (content == null || !content.has("playlist_id") || !content.has("mpx_uri")
                || content.get("mpx_uri").isJsonNull() || content.get("mpx_uri").getAsString().isEmpty()) {
            call.error(422, "unprocessable_entity", "playlist_id and mpx_uri are required");
            return null;
        }
        return content;
    }

    /** POST playlists_contents: 200 with the new entry; 422 when the programme is already in it. */
    private void postContent(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject content = contentOf(call);
        if (content == null) return;
        synchronized (lock) {
            int playlistId = content.get("playlist_id").getAsInt();
            if (ownPlaylist(call, token, playlistId) == null) return;
            String mpxUri = content.get("mpx_uri").getAsString();
            if (findContent(playlistId, mpxUri) != null) {
                call.error(422, "unprocessable_entity", mpxUri + " is already in playlist " + playlistId);
                return;
            }
            call.json(200, addContent(playlistId, mpxUri, null).deepCopy());
        }
    }

    /** PATCH playlists_contents {"playlist_content":{playlist_id, mpx_uri, position}}: puts it at that position. */
    private void placeContent(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject content = contentOf(call);
        if (content == null) return;
        synchronized (lock) {
            int playlistId = content.get("playlist_id").getAsInt();
            if (ownPlaylist(call, token, playlistId) == null) return;
            String mpxUri = content.get("mpx_uri").getAsString();
            JsonObject existing = findContent(playlistId, mpxUri);
            if (existing != null) contents.get(playlistId).remove(existing);
            Integer position = content.has("position") && !content.get("position").isJsonNull() ? content.get("position").getAsInt() : null;
            addContent(playlistId, mpxUri, position);
        }
        call.empty(204);
    }

    /** DELETE playlists_contents with {"playlist_content":{playlist_id, mpx_uri}}: 204; 404 when not in it. */
    private void deleteContent(HttpCall call) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        JsonObject content = contentOf(call);
        if (content == null) return;
        synchronized (lock) {
            int playlistId = content.get("playlist_id").getAsInt();
            if (ownPlaylist(call, token, playlistId) == null) return;
            JsonObject existing = findContent(playlistId, content.get("mpx_uri").getAsString());
            if (existing == null) {
                call.error(404, "not_found", "not in playlist " + playlistId);
                return;
            }
            contents.get(playlistId).remove(existing);
            playlists.get(playlistId).addProperty("content_modified_at", now());
        }
        call.empty(204);
    }

    /** POST / DELETE playlists/{id}/followers: 204; 422 for one's own or an already followed playlist, 404 when not following. */
    private void followPlaylist(HttpCall call, int id, boolean follow) throws IOException {
        TribeApi.Token token = tribe.userToken(call);
        if (token == null) return;
        synchronized (lock) {
            int me = profileId(token);
            JsonObject playlist = playlists.get(id);
            if (playlist == null || (follow && !visible(playlist, me)) || isWatchlist(playlist)) {
                call.error(404, "not_found", "no playlist " + id);
                return;
            }
            Map<Integer, Long> followers = playlistFollowers.get(id);
            if (follow) {
                if (creator(playlist) == me || followers.containsKey(me)) {
                    call.error(422, "unprocessable_entity", creator(playlist) == me ? "one's own playlist" : "already following");
                    return;
                }
                followers.put(me, now());
            } else if (followers.remove(me) == null) {
                call.error(404, "not_found", "not following playlist " + id);
                return;
            }
        }
        call.empty(204);
    }

    // thePlatform user lists

    /** The mpx user of the request's token and account, or null after an exception answer. */
    private Integer mpxUser(HttpCall call) throws IOException {
        String token = call.param("token");
        Integer user = token == null ? null : tribe.mpxTokens.get(token);
        if (user == null) {
            tpException(call, 401, "com.theplatform.authentication.api.exception.InvalidTokenException", "Invalid security token.");
            return null;
        }
        if (!drmAccount.equals(call.param("account"))) {
            tpException(call, 403, "com.theplatform.data.api.exception.PermissionException", "No access to account " + call.param("account"));
            return null;
        }
        return user;
    }

    /** thePlatform answers a form=json request with HTTP 200 and the exception in the body. */
    private static void tpException(HttpCall call, int responseCode, String title, String description) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("description", description);
        json.addProperty("isException", true);
        json.addProperty("responseCode", responseCode);
        json.addProperty("correlationId", UUID.randomUUID().toString());
        call.json(200, json);
    }

    private static JsonObject tpList(List<JsonObject> entries, int start, int total) {
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) array.add(entry);
        JsonObject json = new JsonObject();
        json.addProperty("startIndex", start);
        json.addProperty("itemsPerPage", entries.size());
        json.addProperty("entryCount", entries.size());
        json.addProperty("totalResults", total);
        json.add("entries", array);
        return json;
    }

    private static JsonObject project(JsonObject entry, String fields) {
        JsonObject out = entry.deepCopy();
        if (fields != null && !fields.isEmpty()) {
            Set<String> keep = new HashSet<>();
            for (String field : fields.split(",")) keep.add(field.trim());
            for (String key : new ArrayList<>(out.keySet())) {
                if (!keep.contains(key)) out.remove(key);
            }
        }
        return out;
    }

    /** GET UserList?byTitle=: the caller's lists with that title. */
    private void getUserLists(HttpCall call) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        String title = call.param("byTitle");
        List<JsonObject> found = new ArrayList<>();
        synchronized (lock) {
            for (JsonObject list : userLists.values()) {
                if (list.get("mpxUser").getAsInt() != user) continue;
                if (title != null && !title.equalsIgnoreCase(text(list, "title"))) continue;
                JsonObject entry = list.deepCopy();
                entry.remove("mpxUser");
                found.add(project(entry, call.param("fields")));
            }
        }
        call.json(200, tpList(found, 1, found.size()));
    }

    /** POST UserList {"title","ownerId"}: the new list (its id under fields=id). */
    private void createUserList(HttpCall call) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        JsonObject body = call.bodyJson();
        if (body == null || !body.has("title") || body.get("title").getAsString().trim().isEmpty()) {
            tpException(call, 400, "com.theplatform.data.api.exception.ValidationException", "title is required");
            return;
        }
        JsonObject list = new JsonObject();
        synchronized (lock) {
            int id = nextUserListId.incrementAndGet();
            list.addProperty("id", USER_LIST_BASE + id);
            list.addProperty("guid", UUID.randomUUID().toString());
            list.addProperty("title", body.get("title").getAsString());
            list.addProperty("ownerId", body.has("ownerId") ? body.get("ownerId").getAsString() : "");
            list.addProperty("updated", now());
            list.addProperty("mpxUser", user);
            userLists.put(id, list);
        }
        JsonObject entry = list.deepCopy();
        entry.remove("mpxUser");
        call.json(201, project(entry, call.param("fields")));
    }

    /** The caller's list named by a full id or its last segment, or null. */
    private JsonObject ownUserList(String listId, int user) {
        if (listId == null) return null;
        String key = listId.substring(listId.lastIndexOf('/') + 1);
        try {
            JsonObject list = userLists.get(Integer.parseInt(key));
            return list != null && list.get("mpxUser").getAsInt() == user ? list : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** GET UserListItem?byUserListId=&range=&sort=updated|desc&fields= */
    private void getUserListItems(HttpCall call) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        List<JsonObject> found = new ArrayList<>();
        synchronized (lock) {
            String listId = call.param("byUserListId");
            if (listId != null && ownUserList(listId, user) == null) {
                tpException(call, 404, "com.theplatform.data.api.exception.ObjectNotFoundException", "no user list " + listId);
                return;
            }
            for (JsonObject item : userListItems.values()) {
                if (item.get("mpxUser").getAsInt() != user) continue;
                if (listId != null && !sameListId(text(item, "pluserlistitem$userListId"), listId)) continue;
                found.add(item);
            }
        }
        String sort = call.param("sort");
        final boolean desc = sort != null && sort.toLowerCase(Locale.ROOT).endsWith("|desc");
        String field = sort == null ? "updated" : sort.split("\\|")[0];
        found.sort(Comparator.comparingLong((JsonObject item) -> item.has(field) ? item.get(field).getAsLong() : 0L));
        if (desc) Collections.reverse(found);
        int total = found.size();
        int start = 1;
        int end = total;
        String range = call.param("range");
        if (range != null && range.matches("\\d*-\\d*")) {
            String[] parts = range.split("-", -1);
            if (!parts[0].isEmpty()) start = Math.max(1, Integer.parseInt(parts[0]));
            if (!parts[1].isEmpty()) end = Math.min(total, Integer.parseInt(parts[1]));
        }
        List<JsonObject> page = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            JsonObject entry = found.get(i - 1).deepCopy();
            entry.remove("mpxUser");
            page.add(project(entry, call.param("fields")));
        }
        call.json(200, tpList(page, start, total));
    }

    private static boolean sameListId(String a, String b) {
        return a.substring(a.lastIndexOf('/') + 1).equals(b.substring(b.lastIndexOf('/') + 1));
    }

    /**
     * POST UserListItem {title, description, pluserlistitem$userListId, pluserlistitem$aboutId}:
     * the new item. The list must be the caller's.
     */
    private void addUserListItem(HttpCall call) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        JsonObject body = call.bodyJson();
        String listId = body == null || !body.has("pluserlistitem$userListId") ? null : body.get("pluserlistitem$userListId").getAsString();
        String aboutId = body == null || !body.has("pluserlistitem$aboutId") ? null : body.get("pluserlistitem$aboutId").getAsString();
        if (aboutId == null || aboutId.isEmpty()) {
            tpException(call, 400, "com.theplatform.data.api.exception.ValidationException", "pluserlistitem$aboutId is required");
            return;
        }
        JsonObject item = new JsonObject();
        synchronized (lock) {
            JsonObject list = ownUserList(listId, user);
            if (list == null) {
                tpException(call, 400, "com.theplatform.data.api.exception.ValidationException", "unknown user list " + listId);
                return;
            }
            int id = nextUserListItemId.incrementAndGet();
            item.addProperty("id", USER_LIST_ITEM_BASE + id);
            item.addProperty("guid", UUID.randomUUID().toString());
            item.addProperty("title", body.has("title") && !body.get("title").isJsonNull() ? body.get("title").getAsString() : "");
            item.addProperty("description", body.has("description") && !body.get("description").isJsonNull() ? body.get("description").getAsString() : "");
            item.addProperty("pluserlistitem$userListId", text(list, "id"));
            item.addProperty("pluserlistitem$aboutId", aboutId);
            item.addProperty("updated", now());
            item.addProperty("mpxUser", user);
            userListItems.put(id, item);
            list.addProperty("updated", now());
        }
        JsonObject entry = item.deepCopy();
        entry.remove("mpxUser");
        call.json(201, entry);
    }

    /** PUT UserListItem/{id} {description}: the changed item, moved to the front of updated|desc. */
    private void updateUserListItem(HttpCall call, String idText) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        JsonObject body = call.bodyJson();
        JsonObject entry;
        synchronized (lock) {
            JsonObject item = ownItem(idText, user);
            if (item == null) {
                tpException(call, 404, "com.theplatform.data.api.exception.ObjectNotFoundException", "no user list item " + idText);
                return;
            }
            if (body != null && body.has("description") && !body.get("description").isJsonNull()) {
                item.addProperty("description", body.get("description").getAsString());
            }
            if (body != null && body.has("title") && !body.get("title").isJsonNull()) {
                item.addProperty("title", body.get("title").getAsString());
            }
            item.addProperty("updated", now());
            entry = item.deepCopy();
        }
        entry.remove("mpxUser");
        call.json(200, entry);
    }

    private JsonObject ownItem(String idText, int user) {
        try {
            JsonObject item = userListItems.get(Integer.parseInt(idText.substring(idText.lastIndexOf('/') + 1).trim()));
            return item != null && item.get("mpxUser").getAsInt() == user ? item : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** DELETE UserListItem/{id,id,...}: all or nothing; 404 exception when one is not the caller's. */
    private void deleteUserListItems(HttpCall call, String ids) throws IOException {
        Integer user = mpxUser(call);
        if (user == null) return;
        synchronized (lock) {
            List<JsonObject> found = new ArrayList<>();
            for (String id : ids.split(",")) {
                if (id.trim().isEmpty()) continue;
                JsonObject item = ownItem(id, user);
                if (item == null) {
                    tpException(call, 404, "com.theplatform.data.api.exception.ObjectNotFoundException", "no user list item " + id);
                    return;
                }
                found.add(item);
            }
            for (JsonObject item : found) {
                String id = text(item, "id");
                userListItems.remove(Integer.parseInt(id.substring(id.lastIndexOf('/') + 1)));
            }
        }
        call.json(200, new JsonObject());
    }

    // Shared helpers

    private static boolean includes(HttpCall call, String what) {
        String include = call.param("include");
        if (include == null) return false;
        for (String part : include.split(",")) {
            if (part.trim().equals(what)) return true;
        }
        return false;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** sort=-field or +field or field; numbers (also numeric strings) by value, text without case. */
    private static void sortBy(List<JsonObject> list, String sort) {
        if (sort == null || sort.trim().isEmpty()) return;
        String key = sort.trim();
        boolean desc = key.startsWith("-");
        String field = key.replaceFirst("^[-+ ]", "");
        Comparator<JsonObject> order = (a, b) -> {
            String x = text(a, field);
            String y = text(b, field);
            try {
                return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
            } catch (NumberFormatException e) {
                return x.compareToIgnoreCase(y);
            }
        };
        list.sort(desc ? order.reversed() : order);
    }

    /** One page of the list as a JSON array, with the X-Page, X-Per-Page and X-Total headers. */
    private static void sendPage(HttpCall call, List<JsonObject> all) throws IOException {
        int page = intParam(call, "page", 1);
        int perPage = intParam(call, "per_page", 10);
        if (page < 1) page = 1;
        if (perPage < 1) perPage = 10;
        JsonArray array = new JsonArray();
        int from = (page - 1) * perPage;
        for (int i = from; i < Math.min(all.size(), from + perPage); i++) array.add(all.get(i));
        call.setHeader("X-Page", String.valueOf(page));
        call.setHeader("X-Per-Page", String.valueOf(perPage));
        call.setHeader("X-Total", String.valueOf(all.size()));
        call.json(200, array);
    }

    private static int intParam(HttpCall call, String name, int fallback) {
        try {
            return call.param(name) == null ? fallback : Integer.parseInt(call.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
