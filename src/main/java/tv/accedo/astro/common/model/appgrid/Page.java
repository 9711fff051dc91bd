/*
 * A page with an id, a title id and its bands, given either as a plain id list or as band objects.
 */
package tv.accedo.astro.common.model.appgrid;

import java.util.ArrayList;
import java.util.List;

public class Page {

    private String pageId;
    private List<Integer> bandIds;
    private String titleId;
    private List<BandObject> bands;

    public String getTitleId() {
        return titleId;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Returns bandIds if non-empty; otherwise builds it from bands and stores it. Bands with ids 3
     * and 7 give [3, 7]. With neither filled, an empty list is built again on each call. The
     * stored list itself is returned, so caller edits persist.
     */
    public List<Integer> getBands() {
        if (bandIds != null && bandIds.size() > 0) {
            return bandIds;
        }
        bandIds = new ArrayList<>();
        for (BandObject object : bands != null ? bands : new ArrayList<BandObject>()) {
            bandIds.add(object.getBandId());
        }
        return bandIds;
    }

    public class BandObject {
        int bandId;

        public int getBandId() {
            return bandId;
        }

    }
}
