/*
 * Adds a listings list to BaseProgram. When the field is null, the getter returns a new empty
 * list, and items added to it are not stored.
 */
package tv.accedo.astro.common.model.programs;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentProgram extends BaseProgram {

    private List<ChannelListing> listings;

    public List<ChannelListing> getListings() {
        return listings == null? new ArrayList<ChannelListing>() : listings;
    }

    public void setListings(List<ChannelListing> listings) {
        this.listings = listings;
    }
}
