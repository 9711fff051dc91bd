package tv.accedo.astro.common.model.programs;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentProgram extends BaseProgram {

    private List<ProgramListing> listings;

    public List<ProgramListing> getListings() {
        // Never null. The empty list is new on each call and not stored, so adding to it changes
        // nothing.
        return listings == null? new ArrayList<ProgramListing>() : listings;
    }

    public void setListings(List<ProgramListing> listings) {
        this.listings = listings;
    }
}
