/*
 * Generic Gson deserializer for ThePlatformList. It reads four paging counts from the object and
 * builds the list with them. It then parses the entries array with a fresh Gson into the type
 * given to the constructor.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

import tv.accedo.astro.common.model.ThePlatformList;

public class ThePlatformListDeserializer<T> implements JsonDeserializer<ThePlatformList<T>> {
    /**
     * Full type of the entries collection. The parse result is cast to List<T> without a check, so
     * this type has to describe a list of T.
     */
    private Type entryType;

    public ThePlatformListDeserializer(Type entryType) {
        this.entryType = entryType;
    }

    @Override
    public ThePlatformList<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement jsonElementStartIndex = json.getAsJsonObject().get("startIndex");
        JsonElement jsonElementItemsPerPage = json.getAsJsonObject().get("itemsPerPage");
        JsonElement jsonElementEntryCount = json.getAsJsonObject().get("entryCount");
        JsonElement jsonElementTotalResults = json.getAsJsonObject().get("totalResults");

        // A missing count becomes 0. For example, a reply with only startIndex 1 and entryCount 5
        // builds the list as (1, 0, 5, 0). A key that is present with a JSON null or a non-numeric
        // value is not caught here and makes getAsInt throw.
        int startIndex = jsonElementStartIndex == null ? 0 : jsonElementStartIndex.getAsInt();
        int itemsPerPage = jsonElementItemsPerPage == null ? 0 : jsonElementItemsPerPage.getAsInt();
        int entryCount = jsonElementEntryCount == null ? 0 : jsonElementEntryCount.getAsInt();
        int totalResults = jsonElementTotalResults == null ? 0 : jsonElementTotalResults.getAsInt();
        ThePlatformList<T> list = new ThePlatformList<T>(startIndex, itemsPerPage, entryCount, totalResults);
        // Without an entries key setEntries is not called, so the list keeps whatever entries
        // ThePlatformList starts with. Entries are parsed by a plain Gson, so adapters reachable
        // through context are not applied to them.
        if (json.getAsJsonObject().get("entries") != null) {
            list.setEntries((List<T>) (new Gson().fromJson(json.getAsJsonObject().get("entries").getAsJsonArray(), entryType)));
        }
        return list;
    }
}
