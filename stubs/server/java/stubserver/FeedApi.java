// Local stand-in for the app's servers, used only by tests and the start command:
// thePlatform feeds GET /f/{pid}/{feed}[/{ids}]. Each feed (theplatform/feeds.json) is a saved
// query over the stored catalogue (theplatform/catalogue.json); the request's own query is applied
// on top of it: by* filters, q, sort, range, count, entries, fields and lang. A feed with
// "singleBy" answers a request naming one entry by that parameter with the entry itself. Channel schedules
// are laid out from each station's daily slots for the asked byListingTime window.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedApi {

    /** Raised for a query the feed service refuses; answered as a thePlatform exception. */
    private static final class FeedException extends Exception {
        final int status;
        final String title;

        FeedException(int status, String title, String description) {
            super(description);
            this.status = status;
            this.title = title;
        }
    }

    private static final String LISTING_BASE = "http://data.entertainment.tv.theplatform.com/entertainment/data/Listing/";
    private static final long HOUR = 60 * 60 * 1000L;
    /** Parameters the feed service accepts that select nothing. */
    private static final Set<String> PASSIVE = new HashSet<>(Arrays.asList(
            "form", "schema", "pretty", "lang", "count", "entries", "fields", "range", "sort", "q", "byListingTime"));

    private final String pid;
    private final JsonObject feeds;
    private final Map<String, List<JsonObject>> sources = new HashMap<>();
    private final List<JsonObject> stations = new ArrayList<>();
    /** station id (last path segment) -> daily slots */
    private final JsonObject schedules;
    /** guids of the programs that appear in some station's slots */
    private final Set<String> listedGuids = new HashSet<>();

    FeedApi(Data data, String pid) {
        this.pid = pid;
        feeds = data.json("/theplatform/feeds.json").getAsJsonObject();
        JsonObject catalogue = data.json("/theplatform/catalogue.json").getAsJsonObject();
        for (String source : new String[]{"programs", "banners", "seasons", "stations", "products", "previews"}) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : catalogue.getAsJsonArray(source)) list.add(element.getAsJsonObject());
            sources.put(source, list);
        }
        stations.addAll(sources.get("stations"));
        schedules = catalogue.getAsJsonObject("schedules");
        for (Map.Entry<String, JsonElement> station : schedules.entrySet()) {
            for (JsonElement slot : station.getValue().getAsJsonObject().getAsJsonArray("slots")) {
                if (slot.getAsJsonObject().has("programGuid")) {
                    listedGuids.add(slot.getAsJsonObject().get("programGuid").getAsString());
                }
            }
        }
    }

    void register(StubServer server) {
        server.route("GET", "/f/([^/]+)/([^/]+)(?:/([^/]+))?", (call, m) -> {
            try {
                call.json(200, feed(call, HttpCall.decode(m.group(1)), HttpCall.decode(m.group(2)),
                        m.group(3) == null ? null : HttpCall.decodeFully(m.group(3))));
            } catch (FeedException e) {
                JsonObject error = new JsonObject();
                error.addProperty("title", e.title);
                error.addProperty("description", e.getMessage());
                error.addProperty("isException", true);
                error.addProperty("responseCode", e.status);
                error.addProperty("correlationId", UUID.randomUUID().toString());
                call.json(e.status, error);
            }
        });
    }

    private JsonElement feed(HttpCall call, String pidInPath, String feedId, String pathIds) throws FeedException {
        if (!pid.equals(pidInPath) || !feeds.has(feedId)) {
            throw new FeedException(404, "ObjectNotFoundException", "no feed " + pidInPath + "/" + feedId);
        }
        JsonObject definition = feeds.getAsJsonObject(feedId);
        String source = definition.get("source").getAsString();

        Map<String, String> feedQuery = new LinkedHashMap<>();
        if (definition.has("query")) {
            for (Map.Entry<String, JsonElement> e : definition.getAsJsonObject("query").entrySet()) {
                feedQuery.put(e.getKey(), e.getValue().getAsString());
            }
        }
        Map<String, String> request = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : call.query.entrySet()) {
            // A value the app form-encoded before Retrofit encoded it again keeps a '+' for each
            // space after decoding; feed values hold no literal '+'.
            request.put(e.getKey(), HttpCall.decodeFully(e.getValue().get(0)).replace('+', ' '));
        }

        String lang = request.get("lang");
        Map<String, JsonArray> airings = "programs".equals(source) ? airings() : new HashMap<String, JsonArray>();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : "schedule".equals(source) ? schedule(request.get("byListingTime")) : sources.get(source)) {
            JsonObject copy = entry.deepCopy();
            JsonArray listings = airings.get(key(text(entry, "id")));
            if (listings != null) copy.add("listings", listings);
            // Localized first, so q, sort and byTitle see the titles the answer shows.
            if (lang != null && !lang.isEmpty()) localize(copy, lang);
            entries.add(copy);
        }
        entries = filter(entries, feedQuery);
        entries = filter(entries, request);

        boolean single = false;
        if (pathIds != null) {
            String field = definition.has("pathField") ? definition.get("pathField").getAsString() : "id";
            Set<String> ids = keys(pathIds);
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject entry : entries) {
                if (anyKeyIn(entry, field, ids)) kept.add(entry);
            }
            entries = kept;
            single = "id".equals(field) && ids.size() == 1;
        }

        // A feed set up with "singleBy" answers a request that names one entry by that
        // parameter with the entry itself, as a lookup by id in the path does.
        if (definition.has("singleBy") && request.containsKey(definition.get("singleBy").getAsString())) {
            String wanted = request.get(definition.get("singleBy").getAsString());
            single = keys(wanted).size() == 1;
            pathIds = wanted;
        }

        if (request.containsKey("q")) entries = search(entries, request.get("q"));
        if (request.containsKey("sort")) sort(entries, request.get("sort"));

        String fields = request.get("fields");
        if (single) {
            if (entries.isEmpty()) {
                throw new FeedException(404, "ObjectNotFoundException", "no entry " + pathIds + " in " + feedId);
            }
            return project(entries.get(0), fields);
        }

        int total = entries.size();
        int start = 1;
        int end = total;
        String range = request.get("range");
        if (range != null && !range.isEmpty()) {
            Matcher r = Pattern.compile("(\\d*)-(\\d*)").matcher(range.trim());
            if (!r.matches() || (r.group(1).isEmpty() && r.group(2).isEmpty())) {
                throw new FeedException(400, "InvalidQueryParameter", "bad range " + range);
            }
            start = r.group(1).isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.group(1)));
            end = r.group(2).isEmpty() ? total : Math.min(total, Integer.parseInt(r.group(2)));
        }
        JsonArray page = new JsonArray();
        for (int i = start; i <= end; i++) {
            page.add(project(entries.get(i - 1), fields));
        }
        JsonObject json = new JsonObject();
        json.addProperty("startIndex", start);
        json.addProperty("itemsPerPage", page.size());
        json.addProperty("entryCount", page.size());
        json.addProperty("totalResults", total);
        json.addProperty("title", definition.has("title") ? definition.get("title").getAsString() : feedId);
        if (!"false".equalsIgnoreCase(request.get("entries"))) json.add("entries", page);
        return json;
    }

    // Filters

    private List<JsonObject> filter(List<JsonObject> entries, Map<String, String> query) throws FeedException {
        List<JsonObject> result = entries;
        for (Map.Entry<String, String> param : query.entrySet()) {
            String name = param.getKey();
            if (PASSIVE.contains(name) || !name.startsWith("by")) continue;
            String value = param.getValue();
            // An empty by-filter selects nothing away, as the feed service ignores it.
            if (value.trim().isEmpty()) continue;
            // A filter sent without a value (byProgramType=) selects nothing out.
            if (value.trim().isEmpty()) continue;
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject entry : result) {
                if (matches(entry, name, value)) kept.add(entry);
            }
            result = kept;
        }
        return result;
    }

    private boolean matches(JsonObject entry, String name, String value) throws FeedException {
        switch (name) {
            case "byId":
                return anyKeyIn(entry, "id", keys(value));
            case "byGuid":
                return anyKeyIn(entry, "guid", keys(value));
            case "byExcludeId":
                return !anyKeyIn(entry, "id", keys(value));
            case "byProgramType":
                return anyIn(values(entry, "programType"), split(value));
            case "bySeriesId":
                return anyKeyIn(entry, "seriesId", keys(value));
            case "byTvSeasonId":
                return anyKeyIn(entry, "tvSeasonId", keys(value));
            case "byTitle":
                return value.equalsIgnoreCase(text(entry, "title"));
            case "byTags":
                return hasTag(entry, value);
            case "byCategories":
                return hasCategory(entry, value);
            case "byCustomValue":
                return customValues(entry, value);
            case "byLanguages":
                List<String> languages = values(entry, "languages");
                languages.addAll(values(entry, "astro$featureAudioLanguages"));
                return anyIn(languages, split(value));
            case "byRequiredAvailability":
                for (String availability : split(value)) {
                    if (availability.equalsIgnoreCase("listing") && !listedGuids.contains(text(entry, "guid"))) return false;
                    if (!availability.equalsIgnoreCase("listing") && !availability.equalsIgnoreCase("media")) {
                        throw new FeedException(400, "InvalidQueryParameter", "unknown availability " + availability);
                    }
                    if (availability.equalsIgnoreCase("media") && !entry.has("media")) return false;
                }
                return true;
            default:
                throw new FeedException(400, "InvalidQueryParameter", "unsupported query parameter " + name);
        }
    }

    /** byTags=genre:Action|Drama: a tag whose "scheme:title", or title, equals one of the values. */
    private static boolean hasTag(JsonObject entry, String value) {
        List<String> wanted = split(value);
        for (String field : new String[]{"tags", "productTags"}) {
            if (!entry.has(field)) continue;
            for (JsonElement element : entry.getAsJsonArray(field)) {
                JsonObject tag = element.getAsJsonObject();
                String title = text(tag, "title");
                String scheme = text(tag, "scheme");
                for (String w : wanted) {
                    if (w.equalsIgnoreCase(title) || w.equalsIgnoreCase(scheme + ":" + title)) return true;
                }
            }
        }
        return false;
    }

    /** byCategories=Carousel/Home|Movies: a category with that name, or below it. */
    private static boolean hasCategory(JsonObject entry, String value) {
        if (!entry.has("categories")) return false;
        for (JsonElement element : entry.getAsJsonArray("categories")) {
            String category = text(element.getAsJsonObject(), "name").toLowerCase(Locale.ROOT);
            for (String w : split(value)) {
                String wanted = w.toLowerCase(Locale.ROOT);
                if (category.equals(wanted) || category.startsWith(wanted + "/")) return true;
            }
        }
        return false;
    }

    /** byCustomValue={field}{v1|v2},{field2}{v3}: every clause must hold for some value. */
    private static boolean customValues(JsonObject entry, String value) throws FeedException {
        Matcher clause = Pattern.compile("\\{([^}]*)\\}\\{([^}]*)\\}").matcher(value);
        boolean any = false;
        while (clause.find()) {
            any = true;
            List<String> wanted = split(clause.group(2));
            if (wanted.isEmpty()) return false;
            if (!anyIn(values(entry, clause.group(1)), wanted)) return false;
        }
        if (!any) throw new FeedException(400, "InvalidQueryParameter", "bad byCustomValue " + value);
        return true;
    }

    /**
     * q: every term must be found. A term is a word, a "quoted phrase", or field:value; plain terms
     * look in the title, description, tags, people and genre.
     */
    private static List<JsonObject> search(List<JsonObject> entries, String q) {
        List<String> terms = new ArrayList<>();
        Matcher t = Pattern.compile("(\\w[\\w$]*:)?(\"[^\"]*\"|\\S+)").matcher(q.trim());
        while (t.find()) terms.add(t.group());
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject entry : entries) {
            boolean all = true;
            for (String term : terms) {
                String field = null;
                String word = term;
                int colon = term.indexOf(':');
                if (colon > 0 && !term.startsWith("\"")) {
                    field = term.substring(0, colon);
                    word = term.substring(colon + 1);
                }
                word = word.replace("\"", "").toLowerCase(Locale.ROOT);
                String haystack = field != null ? String.join(" ", values(entry, field)) : searchText(entry);
                if (!haystack.toLowerCase(Locale.ROOT).contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) kept.add(entry);
        }
        return kept;
    }

    private static String searchText(JsonObject entry) {
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"title", "description", "astro$actors", "astro$directors", "displayGenre"}) {
            text.append(' ').append(text(entry, field));
        }
        for (String field : new String[]{"tags", "productTags"}) {
            if (!entry.has(field)) continue;
            for (JsonElement tag : entry.getAsJsonArray(field)) text.append(' ').append(text(tag.getAsJsonObject(), "title"));
        }
        return text.toString();
    }

    /** sort=field|desc,field2: numbers by value, text without case; entries lacking the field last. */
    private static void sort(List<JsonObject> entries, String sort) {
        Comparator<JsonObject> order = null;
        for (String key : sort.split(",")) {
            String[] parts = key.trim().split("\\|");
            String field = parts[0];
            boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            Comparator<JsonObject> byField = (a, b) -> compare(a.get(field), b.get(field), desc);
            order = order == null ? byField : order.thenComparing(byField);
        }
        if (order != null) Collections.sort(entries, order);
    }

    private static int compare(JsonElement a, JsonElement b, boolean desc) {
        boolean aMissing = a == null || !a.isJsonPrimitive();
        boolean bMissing = b == null || !b.isJsonPrimitive();
        if (aMissing || bMissing) return aMissing == bMissing ? 0 : (aMissing ? 1 : -1);
        int c;
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            c = Double.compare(a.getAsDouble(), b.getAsDouble());
        } else {
            c = a.getAsString().compareToIgnoreCase(b.getAsString());
        }
        return desc ? -c : c;
    }

    // Answer shaping

    /** The entry cut down to the asked fields (their top-level names). */
    private static JsonObject project(JsonObject entry, String fields) {
        JsonObject out = entry;
        if (fields != null && !fields.isEmpty()) {
            Set<String> keep = new HashSet<>();
            for (String field : fields.split(",")) keep.add(field.trim().split("\\.")[0]);
            for (String key : new ArrayList<>(out.keySet())) {
                if (!keep.contains(key)) out.remove(key);
            }
        }
        return out;
    }

    /** Sets "x" from "xLocalized"[lang] wherever such a map holds the language, at any depth. */
    private static void localize(JsonElement element, String lang) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) localize(child, lang);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement value = object.get(key);
                if (key.endsWith("Localized") && value.isJsonObject() && value.getAsJsonObject().has(lang)) {
                    object.add(key.substring(0, key.length() - "Localized".length()), value.getAsJsonObject().get(lang));
                } else {
                    localize(value, lang);
                }
            }
        }
    }

    // Channel schedule

    /**
     * One entry per station, carrying its listings for the window "from~to" (epoch ms; by default
     * the last hour and the next six). Each station's slots repeat every day from local midnight.
     */
    private List<JsonObject> schedule(String byListingTime) throws FeedException {
        long now = System.currentTimeMillis();
        long from = now - HOUR;
        long to = now + 6 * HOUR;
        if (byListingTime != null && !byListingTime.isEmpty()) {
            String[] window = byListingTime.split("~");
            try {
                from = Long.parseLong(window[0].trim());
                to = window.length > 1 && !window[1].trim().isEmpty() ? Long.parseLong(window[1].trim()) : from + 24 * HOUR;
            } catch (NumberFormatException e) {
                throw new FeedException(400, "InvalidQueryParameter", "bad byListingTime " + byListingTime);
            }
        }
        return schedule(from, to);
    }

    /** Listings of each aired program from an hour ago to a day ahead, by program id key. */
    private Map<String, JsonArray> airings() {
        long now = System.currentTimeMillis();
        Map<String, JsonArray> byProgram = new HashMap<>();
        for (JsonObject station : schedule(now - HOUR, now + 24 * HOUR)) {
            for (JsonElement element : station.getAsJsonArray("listings")) {
                JsonObject listing = element.getAsJsonObject();
                if (listing.has("programId")) {
                    byProgram.computeIfAbsent(key(text(listing, "programId")), k -> new JsonArray()).add(listing);
                }
            }
        }
        return byProgram;
    }

    private List<JsonObject> schedule(long from, long to) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject station : stations) {
            String stationKey = lastSegment(text(station, "id"));
            JsonArray listings = new JsonArray();
            if (schedules.has(stationKey)) {
                ZoneId zone = ZoneId.of(schedules.getAsJsonObject(stationKey).get("timeZone").getAsString());
                JsonArray slots = schedules.getAsJsonObject(stationKey).getAsJsonArray("slots");
                LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
                LocalDate last = Instant.ofEpochMilli(to).atZone(zone).toLocalDate();
                for (; !day.isAfter(last); day = day.plusDays(1)) {
                    long dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli();
                    long dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
                    long start = dayStart;
                    for (int i = 0; start < dayEnd; i = (i + 1) % slots.size()) {
                        JsonObject slot = slots.get(i).getAsJsonObject();
                        long end = Math.min(dayEnd, start + slot.get("minutes").getAsLong() * 60 * 1000L);
                        if (end > from && start < to) listings.add(listing(station, slot, start, end));
                        start = end;
                    }
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("id", station.get("id"));
            entry.add("guid", station.get("guid"));
            entry.add("title", station.get("title"));
            if (station.has("astro$purpose")) entry.add("astro$purpose", station.get("astro$purpose"));
            entry.add("listings", listings);
            JsonObject byId = new JsonObject();
            byId.add(text(station, "id"), station);
            entry.add("stations", byId);
            entries.add(entry);
        }
        return entries;
    }

    private JsonObject listing(JsonObject station, JsonObject slot, long start, long end) {
        String stationKey = lastSegment(text(station, "id"));
        JsonObject linked = null;
        if (slot.has("programGuid")) {
            for (JsonObject program : sources.get("programs")) {
                if (slot.get("programGuid").getAsString().equals(text(program, "guid"))) linked = program;
            }
        }
        JsonObject source = linked != null ? linked : slot;
        JsonObject program = new JsonObject();
        program.add("title", source.get("title"));
        program.addProperty("guid", linked != null ? text(linked, "guid") : stationKey + "-" + text(slot, "title").hashCode());
        program.add("description", source.get("description"));
        for (String localized : new String[]{"titleLocalized", "descriptionLocalized"}) {
            if (source.has(localized)) program.add(localized, source.get(localized));
        }
        String guid = stationKey + "-" + start;
        JsonObject listing = new JsonObject();
        listing.addProperty("id", LISTING_BASE + guid);
        listing.addProperty("guid", guid);
        listing.addProperty("added", String.valueOf(start - 7 * 24 * HOUR));
        listing.addProperty("updated", String.valueOf(start - 24 * HOUR));
        listing.add("displayGenre", source.has("displayGenre") ? source.get("displayGenre") : new JsonPrimitive(""));
        listing.addProperty("startTime", start);
        listing.addProperty("endTime", end);
        if (linked != null) listing.add("programId", linked.get("id"));
        listing.add("program", program);
        listing.add("contentRatings", new JsonArray());
        listing.addProperty("isSubjectToBlackout", false);
        listing.add("stationId", station.get("id"));
        return listing;
    }

    // Value helpers

    private static String text(JsonObject entry, String field) {
        JsonElement value = entry.get(field);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** A field as a list of strings: a single value, an array, or the values of a map. */
    private static List<String> values(JsonObject entry, String field) {
        List<String> out = new ArrayList<>();
        JsonElement value = entry.get(field);
        if (value == null) return out;
        if (value.isJsonPrimitive()) {
            out.add(value.getAsString());
        } else if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) if (e.isJsonPrimitive()) out.add(e.getAsString());
        } else if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.add(e.getValue().getAsString());
            }
        }
        return out;
    }

    /** Values separated by '|' (or ','), blanks dropped. */
    private static List<String> split(String value) {
        List<String> out = new ArrayList<>();
        for (String part : value.split("[|,]")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    private static boolean anyIn(List<String> have, List<String> wanted) {
        for (String h : have) {
            for (String w : wanted) {
                if (h.equalsIgnoreCase(w)) return true;
            }
        }
        return false;
    }

    /** Ids as the app sends them (full URLs, urn:program:guid:(x), or bare) reduced to their key. */
    private static Set<String> keys(String value) {
        Set<String> out = new HashSet<>();
        for (String part : split(value)) out.add(key(part));
        return out;
    }

    private static boolean anyKeyIn(JsonObject entry, String field, Set<String> keys) {
        for (String v : values(entry, field)) {
            if (keys.contains(key(v))) return true;
        }
        return false;
    }

    private static String key(String id) {
        String value = id.trim();
        if (value.startsWith("urn:program:guid:(") && value.endsWith(")")) {
            value = value.substring("urn:program:guid:(".length(), value.length() - 1);
        }
        return lastSegment(value);
    }

    private static String lastSegment(String id) {
        return id.substring(id.lastIndexOf('/') + 1);
    }
}
