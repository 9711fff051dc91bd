// Local stand-in for the app's servers, used only by tests and the start command:
// thePlatform's playback side. The release URLs of the catalogue (/media/{guid}/master.m3u8 for a
// programme, /media/trailers/{guid}/... for its preview, /media/live/{station}/... for a channel)
// answer a SMIL document when asked with format=smil: the stream, its SRT subtitles and a
// concurrency lock, or an error reference (invalid token, expired, not entitled: responseCode 403;
// concurrency limit). Without format=smil they answer the HLS master playlist; programmes also
// have a Widevine-protected DASH manifest. The segments these name are the placeholder media in
// data/media (six seconds of one colour and silence, H.264 / AAC): the same file answers each
// sequence number. The concurrency service (/web/Concurrency/update|unlock)
// renews and releases the locks; an account holds at most "concurrencyLimit" streams on other
// devices. The Widevine licence service (/wv/license/) answers a licence for the challenge it gets.
// Tokens are the mpx tokens TribeApi handed out; settings are in theplatform/playback.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class PlaybackApi {

    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final int SEGMENT_SECONDS = 6;

    /** One playable release: a programme, its preview or a live station. */
    private static final class Release {
        final String path;
        final String kind; // "vod", "trailer" or "live"
        final JsonObject entry;
        final List<String> tiers = new ArrayList<>();
        long durationSeconds;
        long expires = Long.MAX_VALUE;
        List<String> audio = new ArrayList<>();

        Release(String path, String kind, JsonObject entry) {
            this.path = path;
            this.kind = kind;
            this.entry = entry;
        }
    }

    /** A concurrency lock: one stream of an account on one client. */
    private static final class Lock {
        final String id = UUID.randomUUID().toString();
        final int user;
        final String clientId;
        final String release;
        String sequenceToken;
        String encryptedLock;
        /** The pair before the last renewal: an unlock may cross an update still on its way. */
        String previousSequenceToken;
        String previousEncryptedLock;
        long expiresAt;

        Lock(int user, String clientId, String release) {
            this.user = user;
            this.clientId = clientId;
            this.release = release;
        }
    }

    private final String origin;
    private final TribeApi tribe;
    private final String drmAccount;
    private final JsonObject settings;
    private final List<String> freeEntitlements = new ArrayList<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final Map<String, Lock> locks = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    PlaybackApi(Data data, String origin, TribeApi tribe, AppGridApi appGrid) {
        this.origin = origin;
        this.tribe = tribe;
        drmAccount = appGrid.metadataObject("drm").getAsJsonObject("wv").get("account").getAsString();
        settings = data.json("/theplatform/playback.json").getAsJsonObject();
        for (JsonElement free : data.json("/tribe/users.json").getAsJsonObject().getAsJsonArray("freeEntitlements")) {
            freeEntitlements.add(free.getAsString());
        }
        JsonObject catalogue = data.json("/theplatform/catalogue.json").getAsJsonObject();
        for (JsonElement element : catalogue.getAsJsonArray("programs")) {
            JsonObject program = element.getAsJsonObject();
            if (!program.has("media") || program.getAsJsonArray("media").size() == 0) continue;
            Release release = new Release(text(program, "guid"), "vod", program);
            release.tiers.addAll(strings(program.get("astro$providerContentTiers")));
            JsonObject media = program.getAsJsonArray("media").get(0).getAsJsonObject();
            if (media.has("expirationDate")) release.expires = media.get("expirationDate").getAsLong();
            if (!media.has("content") || media.getAsJsonArray("content").size() == 0) continue;
            JsonObject content = media.getAsJsonArray("content").get(0).getAsJsonObject();
            release.durationSeconds = content.has("duration") ? content.get("duration").getAsLong() : 0;
            release.audio = strings(program.get("astro$featureAudioLanguages"));
            releases.put(release.path, release);
        }
        for (JsonElement element : catalogue.getAsJsonArray("previews")) {
            JsonObject preview = element.getAsJsonObject();
            Release release = new Release("trailers/" + text(preview, "guid"), "trailer", preview);
            JsonObject content = preview.getAsJsonArray("content").get(0).getAsJsonObject();
            release.durationSeconds = content.has("duration") ? content.get("duration").getAsLong() : 0;
            releases.put(release.path, release);
        }
        for (JsonElement element : catalogue.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            String id = text(station, "id");
            Release release = new Release("live/" + id.substring(id.lastIndexOf('/') + 1), "live", station);
            release.tiers.addAll(strings(station.get("astro$providerContentTiers")));
            if (station.has("language")) release.audio.add(text(station, "language"));
            releases.put(release.path, release);
        }
        for (Release release : releases.values()) {
            if (release.audio.isEmpty()) {
                Release program = releases.get(release.path.substring(release.path.indexOf('/') + 1));
                if (program != null) release.audio = program.audio;
            }
        }
    }

    void register(StubServer server) {
        server.route("GET", "/media/(.+)/master\\.m3u8", (call, m) -> master(call, m.group(1)));
        server.route("GET", "/media/(.+)/(v\\w+|audio_[a-z]+)/index\\.m3u8", (call, m) -> mediaPlaylist(call, m.group(1), m.group(2)));
        server.route("GET", "/media/(.+)/(v\\w+|audio_[a-z]+)/(\\d+)\\.ts", (call, m) -> segment(call, m.group(1), m.group(2), m.group(3), "ts"));
        server.route("GET", "/media/(\\d+)/(v\\w+|audio_[a-z]+)/(init|\\d+)\\.(mp4|m4s)", (call, m) -> segment(call, m.group(1), m.group(2), m.group(3), m.group(4)));
        server.route("GET", "/media/(\\d+)/manifest\\.mpd", (call, m) -> dashManifest(call, m.group(1)));
        server.route("GET", "/media/(\\d+)/subtitles/([a-z]+)\\.srt", (call, m) -> subtitles(call, m.group(1), m.group(2)));
        server.route("GET", "/web/Concurrency/(update|unlock)", (call, m) -> concurrency(call, m.group(1)));
        server.route("GET", "/wv/license/?", (call, m) -> license(call));
    }

    // SMIL selector and manifests

    private void master(HttpCall call, String path) throws IOException {
        Release release = releases.get(path);
        if (release == null) {
            call.send(404, "text/plain; charset=utf-8", ("no release " + path).getBytes(StandardCharsets.UTF_8));
        } else if ("smil".equalsIgnoreCase(call.param("format"))) {
            smil(call, release);
        } else {
            hlsMaster(call, release);
        }
    }

    private void smil(HttpCall call, Release release) throws IOException {
        String title = release.entry.has("title") ? text(release.entry, "title") : "";
        boolean trailer = "trailer".equals(release.kind);
        Integer user = trailer ? null : tribe.mpxTokens.get(String.valueOf(call.param("auth")));
        if (!trailer && user == null) {
            errorSmil(call, title, "InvalidAuthToken", "Invalid security token.");
            return;
        }
        if (System.currentTimeMillis() > release.expires) {
            errorSmil(call, title, "Expired", "This content has expired.");
            return;
        }
        if (!trailer && !release.tiers.isEmpty() && !entitled(user, release.tiers)) {
            errorSmil(call, title, "EntitlementValidationError", "The account is not entitled to this content.");
            return;
        }
        Lock lock = null;
        if (!trailer) {
            String clientId = call.param("clientId");
            if (clientId == null || clientId.isEmpty()) {
                call.send(400, "text/plain; charset=utf-8", "clientId is required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            lock = acquire(user, clientId, release.path);
            if (lock == null) {
                errorSmil(call, title, "ConcurrencyLimitViolation",
                        "The account already plays " + settings.get("concurrencyLimit").getAsInt() + " stream(s) on other devices.");
                return;
            }
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<smil xmlns=\"http://www.w3.org/2005/SMIL21/Language\">\n<head>\n");
        meta(xml, "title", title);
        if (release.entry.has("description")) meta(xml, "abstract", text(release.entry, "description"));
        if (lock != null) {
            meta(xml, "concurrencyServiceUrl", origin);
            meta(xml, "lockId", lock.id);
            meta(xml, "lockSequenceToken", lock.sequenceToken);
            meta(xml, "lock", lock.encryptedLock);
            meta(xml, "updateLockInterval", String.valueOf(settings.get("updateLockInterval").getAsInt()));
            meta(xml, "concurrencyInstance", "stub-" + lock.user);
        }
        xml.append("</head>\n<body>\n<seq>\n<par>\n");
        String guid = release.path.substring(release.path.lastIndexOf('/') + 1);
        if ("vod".equals(release.kind)) {
            xml.append("<video src=\"").append(escape(origin + "/media/" + guid + "/manifest.mpd"))
                    .append("\" title=\"").append(escape(title))
                    .append("\" dur=\"").append(release.durationSeconds * 1000).append("ms\" guid=\"").append(escape(guid))
                    .append("\" type=\"application/dash+xml\" height=\"720\" width=\"1280\" security=\"widevine\"/>\n");
            for (JsonElement lang : settings.getAsJsonArray("subtitleLanguages")) {
                xml.append("<textstream src=\"").append(escape(origin + "/media/" + guid + "/subtitles/" + lang.getAsString() + ".srt"))
                        .append("\" lang=\"").append(lang.getAsString()).append("\" type=\"text/srt\"/>\n");
            }
        } else {
            xml.append("<video src=\"").append(escape(origin + "/media/" + release.path + "/master.m3u8"))
                    .append("\" title=\"").append(escape(title))
                    .append(release.durationSeconds > 0 ? "\" dur=\"" + release.durationSeconds * 1000 + "ms" : "")
                    .append("\" type=\"application/x-mpegURL\" height=\"720\" width=\"1280\"")
                    .append("live".equals(release.kind) ? " security=\"widevine\"" : "").append("/>\n");
        }
        xml.append("</par>\n</seq>\n</body>\n</smil>\n");
        call.send(200, "application/smil+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * thePlatform answers a refused selection with HTTP 200 and a reference to an error clip. A
     * refusal of the request itself (token, expiry, entitlement) carries responseCode 403; a
     * concurrency violation only names the exception, as the selection itself was valid.
     */
    private void errorSmil(HttpCall call, String title, String exception, String description) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<smil xmlns=\"http://www.w3.org/2005/SMIL21/Language\">\n<head/>\n<body>\n<seq>\n"
                + "<ref src=\"" + escape(origin + "/media/errors/Unavailable.mp4") + "\" title=\"" + escape(title)
                + "\" abstract=\"" + escape(description) + "\">\n"
                + "<param name=\"exception\" value=\"" + exception + "\"/>\n"
                + ("ConcurrencyLimitViolation".equals(exception) ? "" : "<param name=\"responseCode\" value=\"403\"/>\n")
                + "</ref>\n</seq>\n</body>\n</smil>\n";
        call.send(200, "application/smil+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void meta(StringBuilder xml, String name, String content) {
        xml.append("<meta name=\"").append(name).append("\" content=\"").append(escape(content)).append("\"/>\n");
    }

    private void hlsMaster(HttpCall call, Release release) throws IOException {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-INDEPENDENT-SEGMENTS\n");
        boolean first = true;
        for (String language : audioCodes(release)) {
            m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"").append(language).append("\",NAME=\"")
                    .append(language).append("\",DEFAULT=").append(first ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"audio_")
                    .append(language).append("/index.m3u8\"\n");
            first = false;
        }
        for (JsonElement element : settings.getAsJsonArray("renditions")) {
            JsonObject rendition = element.getAsJsonObject();
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(rendition.get("bandwidth").getAsInt())
                    .append(",RESOLUTION=").append(rendition.get("width").getAsInt()).append('x').append(rendition.get("height").getAsInt())
                    .append(",CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\n")
                    .append(text(rendition, "id")).append("/index.m3u8\n");
        }
        call.send(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A variant or audio playlist; a live one is a sliding window of the last minute. */
    private void mediaPlaylist(HttpCall call, String path, String variant) throws IOException {
        Release release = releases.get(path);
        if (release == null) {
            call.send(404, "text/plain; charset=utf-8", ("no release " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean live = "live".equals(release.kind);
        long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS - 10 : 0;
        long count = live ? 10 : segmentCount(release);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long i = first; i < first + count; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(i).append(".ts\n");
        }
        if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        call.send(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A segment that the release's playlists (HLS .ts, numbered from 0) or manifest (DASH init.mp4
     * and .m4s, numbered from 1) name: a rendition or one of its audio languages, within its
     * duration unless live.
     */
    private void segment(HttpCall call, String path, String variant, String number, String type) throws IOException {
        Release release = releases.get(path);
        boolean audio = variant.startsWith("audio_");
        boolean init = "init".equals(number);
        boolean known = release != null && init == "mp4".equals(type)
                && (audio ? audioCodes(release).contains(variant.substring(6)) : renditionIds().contains(variant));
        if (known && !init && !"live".equals(release.kind)) {
            long index = Long.parseLong(number) - ("ts".equals(type) ? 0 : 1);
            known = index >= 0 && index < segmentCount(release);
        }
        if (!known) {
            call.send(404, "text/plain; charset=utf-8", ("no segment " + call.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = (audio ? "audio" : "video") + ("ts".equals(type) ? ".ts" : init ? "_init.mp4" : ".m4s");
        call.send(200, "ts".equals(type) ? "video/mp2t" : audio ? "audio/mp4" : "video/mp4", Data.bytes("/media/" + file));
    }

    private static long segmentCount(Release release) {
        return Math.max(1, (release.durationSeconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
    }

    private List<String> renditionIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : settings.getAsJsonArray("renditions")) ids.add(text(element.getAsJsonObject(), "id"));
        return ids;
    }

    /** The programme's DASH manifest: one video set, one audio set per language, Widevine protected. */
    private void dashManifest(HttpCall call, String guid) throws IOException {
        Release release = releases.get(guid);
        if (release == null) {
            call.send(404, "text/plain; charset=utf-8", ("no release " + guid).getBytes(StandardCharsets.UTF_8));
            return;
        }
        UUID kid = UUID.nameUUIDFromBytes(("kid:" + guid).getBytes(StandardCharsets.UTF_8));
        String protection = "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"" + kid + "\"/>\n"
                + "<ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>" + pssh(kid) + "</cenc:pssh></ContentProtection>\n";
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        mpd.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\"")
                .append(" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT")
                .append(release.durationSeconds).append("S\">\n<Period id=\"0\" start=\"PT0S\">\n");
        mpd.append("<AdaptationSet id=\"1\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n").append(protection)
                .append("<SegmentTemplate timescale=\"1000\" duration=\"").append(SEGMENT_SECONDS * 1000)
                .append("\" initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\" startNumber=\"1\"/>\n");
        for (JsonElement element : settings.getAsJsonArray("renditions")) {
            JsonObject rendition = element.getAsJsonObject();
            mpd.append("<Representation id=\"").append(text(rendition, "id")).append("\" bandwidth=\"").append(rendition.get("bandwidth").getAsInt())
                    .append("\" width=\"").append(rendition.get("width").getAsInt()).append("\" height=\"").append(rendition.get("height").getAsInt())
                    .append("\" codecs=\"avc1.4d401f\" frameRate=\"25\"/>\n");
        }
        mpd.append("</AdaptationSet>\n");
        int set = 2;
        for (String language : audioCodes(release)) {
            mpd.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(language).append("\">\n")
                    .append(protection)
                    .append("<SegmentTemplate timescale=\"1000\" duration=\"").append(SEGMENT_SECONDS * 1000)
                    .append("\" initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\" startNumber=\"1\"/>\n")
                    .append("<Representation id=\"audio_").append(language).append("\" bandwidth=\"128000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\"/>\n")
                    .append("</AdaptationSet>\n");
        }
        mpd.append("</Period>\n</MPD>\n");
        call.send(200, "application/dash+xml", mpd.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Two cues: the programme's title and, in the subtitle language where the catalogue has it, its description. */
    private void subtitles(HttpCall call, String guid, String language) throws IOException {
        Release release = releases.get(guid);
        boolean known = false;
        for (JsonElement lang : settings.getAsJsonArray("subtitleLanguages")) known |= lang.getAsString().equals(language);
        if (release == null || !known) {
            call.send(404, "text/plain; charset=utf-8", ("no subtitles " + guid + "/" + language).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String srt = "1\n00:00:01,000 --> 00:00:05,000\n" + localized(release.entry, "title", language) + "\n\n"
                + "2\n00:00:06,000 --> 00:00:12,000\n" + localized(release.entry, "description", language) + "\n";
        call.send(200, "application/x-subrip; charset=utf-8", srt.getBytes(StandardCharsets.UTF_8));
    }

    // Concurrency service

    private void concurrency(HttpCall call, String action) throws IOException {
        Integer user = tribe.mpxTokens.get(String.valueOf(call.param("auth")));
        if (user == null) {
            JsonObject error = exception(403, "com.theplatform.authentication.api.exception.InvalidTokenException", "Invalid security token.");
            call.json(403, error);
            return;
        }
        synchronized (locks) {
            Lock lock = locks.get(String.valueOf(call.param("_id")));
            boolean current = lock != null && lock.sequenceToken.equals(call.param("_sequenceToken"))
                    && lock.encryptedLock.equals(call.param("_encryptedLock"));
            boolean previous = lock != null && "unlock".equals(action) && lock.previousSequenceToken != null
                    && lock.previousSequenceToken.equals(call.param("_sequenceToken"))
                    && lock.previousEncryptedLock.equals(call.param("_encryptedLock"));
            if (lock == null || lock.user != user || !(current || previous)) {
                call.json(200, exception(409, "InvalidLock", "The lock is unknown or was renewed since."));
                return;
            }
            JsonObject json = new JsonObject();
            if ("unlock".equals(action)) {
                locks.remove(lock.id);
                json.add("unlockResponse", new JsonObject());
            } else {
                purge();
                if (!locks.containsKey(lock.id)) {
                    // Expired meanwhile: taken again only while the account has room for it.
                    if (othersOf(user, lock.clientId) >= settings.get("concurrencyLimit").getAsInt()) {
                        call.json(200, exception(403, "ConcurrencyLimitViolation", "The lock expired and the account plays elsewhere."));
                        return;
                    }
                    locks.put(lock.id, lock);
                }
                renew(lock);
                JsonObject update = new JsonObject();
                update.addProperty("id", lock.id);
                update.addProperty("sequenceToken", lock.sequenceToken);
                update.addProperty("encryptedLock", lock.encryptedLock);
                json.add("updateResponse", update);
            }
            call.json(200, json);
        }
    }

    /** The client's new lock, replacing its earlier one, or null when the account is at its limit elsewhere. */
    private Lock acquire(int user, String clientId, String release) {
        synchronized (locks) {
            purge();
            if (othersOf(user, clientId) >= settings.get("concurrencyLimit").getAsInt()) return null;
            locks.values().removeIf(l -> l.user == user && l.clientId.equals(clientId));
            Lock lock = new Lock(user, clientId, release);
            renew(lock);
            locks.put(lock.id, lock);
            return lock;
        }
    }

    private int othersOf(int user, String clientId) {
        int count = 0;
        for (Lock l : locks.values()) {
            if (l.user == user && !l.clientId.equals(clientId)) count++;
        }
        return count;
    }

    private void renew(Lock lock) {
        lock.previousSequenceToken = lock.sequenceToken;
        lock.previousEncryptedLock = lock.encryptedLock;
        lock.sequenceToken = randomHex(16);
        lock.encryptedLock = randomHex(32);
        lock.expiresAt = System.currentTimeMillis() + 2000L * settings.get("updateLockInterval").getAsInt();
    }

    private void purge() {
        long now = System.currentTimeMillis();
        for (Iterator<Lock> it = locks.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt < now) it.remove();
        }
    }

    // Widevine licence service

    /**
     * GET ?account=&_releasePid=&token=&_widevineChallenge= (the challenge in base64): answers
     * {"getWidevineLicenseResponse": {"license": base64}} whose licence is bound to the challenge
     * (its SHA-256 digest).
     */
    private void license(HttpCall call) throws IOException {
        if (tribe.mpxTokens.get(String.valueOf(call.param("token"))) == null) {
            call.json(200, exception(401, "com.theplatform.authentication.api.exception.InvalidTokenException", "Invalid security token."));
            return;
        }
        if (!drmAccount.equals(call.param("account"))) {
            call.json(200, exception(403, "com.theplatform.data.api.exception.PermissionException", "No access to account " + call.param("account")));
            return;
        }
        // The release id is only checked for being present. Nothing in the answer depends on which
        // release is named or on the key id that the manifest declares.
        String releasePid = call.param("_releasePid");
        String challengeText = call.param("_widevineChallenge");
        byte[] challenge = null;
        try {
            if (challengeText != null) challenge = Base64.getMimeDecoder().decode(challengeText);
        } catch (IllegalArgumentException e) {
            challenge = null;
        }
        if (releasePid == null || releasePid.isEmpty() || challenge == null || challenge.length == 0) {
            call.json(200, exception(400, "com.theplatform.module.exception.BadParameterException", "_releasePid and a base64 _widevineChallenge are required"));
            return;
        }
        JsonObject license = new JsonObject();
        // A Widevine licence server answers with a signed licence message that carries the content
        // keys for the CDM. This stub's licence is only the SHA-256 digest of the challenge. It
        // shows that the client relayed the challenge, but a real CDM cannot decrypt with it.
        license.addProperty("license", Base64.getEncoder().encodeToString(sha256(challenge)));
        JsonObject json = new JsonObject();
        json.add("getWidevineLicenseResponse", license);
        call.json(200, json);
    }

    // Helpers

    private boolean entitled(int userId, List<String> tiers) {
        List<String> have = new ArrayList<>(freeEntitlements);
        synchronized (tribe.users) {
            for (JsonObject user : tribe.users) {
                if (user.get("id").getAsInt() != userId || !user.has("subscriptions")) continue;
                for (JsonElement element : user.getAsJsonArray("subscriptions")) {
                    JsonObject subscription = element.getAsJsonObject();
                    if (subscription.has("status") && !"active".equals(subscription.get("status").getAsString())) continue;
                    JsonObject pack = subscription.getAsJsonObject("package");
                    have.add(text(pack, "country_code") + "_" + text(pack, "tier"));
                }
            }
        }
        for (String tier : tiers) {
            if (have.contains(tier)) return true;
        }
        return false;
    }

    private List<String> audioCodes(Release release) {
        JsonObject codes = settings.getAsJsonObject("audioLanguages");
        List<String> out = new ArrayList<>();
        for (String language : release.audio) {
            String code = codes.has(language) ? codes.get(language).getAsString() : language;
            if (!out.contains(code)) out.add(code);
        }
        if (out.isEmpty()) out.add("und");
        return out;
    }

    /** A Widevine PSSH box (version 0) whose data names the key id. */
    private static String pssh(UUID kid) {
        byte[] data = new byte[18];
        data[0] = 0x12; // field 2 (key_id), length-delimited
        data[1] = 16;
        ByteBuffer.wrap(data, 2, 16).putLong(kid.getMostSignificantBits()).putLong(kid.getLeastSignificantBits());
        ByteBuffer box = ByteBuffer.allocate(32 + data.length);
        box.putInt(32 + data.length).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(WIDEVINE.getMostSignificantBits()).putLong(WIDEVINE.getLeastSignificantBits())
                .putInt(data.length).put(data);
        return Base64.getEncoder().encodeToString(box.array());
    }

    private static JsonObject exception(int responseCode, String title, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("description", description);
        json.addProperty("isException", true);
        json.addProperty("responseCode", responseCode);
        json.addProperty("correlationId", UUID.randomUUID().toString());
        return json;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String localized(JsonObject entry, String field, String language) {
        JsonObject localized = entry.getAsJsonObject(field + "Localized");
        if (localized != null && localized.has(language)) return localized.get(language).getAsString();
        return entry.has(field) ? text(entry, field) : "";
    }

    private static String text(JsonObject entry, String field) {
        JsonElement value = entry.get(field);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonElement value) {
        List<String> out = new ArrayList<>();
        if (value == null) return out;
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) out.add(e.getAsString());
        } else if (value.isJsonPrimitive()) {
            out.add(value.getAsString());
        }
        return out;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
