package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entries from content/entries left as JSON, for the caller to convert to its own entry type.
 */
public class CMSRawEntries {

    @SerializedName("entries")
    private List<JsonElement> entries;

    public List<JsonElement> getEntries() {
        return entries;
    }
}
