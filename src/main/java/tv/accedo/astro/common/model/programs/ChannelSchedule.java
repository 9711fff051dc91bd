/*
 * Adds to BaseProgram the "listings" list and the "stations" map, both filled by Gson from those
 * JSON keys.
 */
package tv.accedo.astro.common.model.programs;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ChannelSchedule extends BaseProgram {

    @SerializedName("listings")
    private List<ChannelListing> listings;

    @SerializedName("stations")
    private HashMap<String, ChannelStation> station;

    public List<ChannelListing> getListings() {
        return listings;
    }

    public HashMap<String, ChannelStation> getStation() {
        return station;
    }


}
