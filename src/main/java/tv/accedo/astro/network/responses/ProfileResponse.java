/*
 * Plain mutable holder: each getter returns what its setter last stored, and the list stays null
 * and the numbers 0 until set.
 */
package tv.accedo.astro.network.responses;

import java.util.List;

import tv.accedo.astro.common.model.Tribe.Profile;

/**
 * One page of profiles with the paging values read from the X-Page, X-Per-Page and X-Total
 * headers.
 */
public class ProfileResponse {

    private List<Profile> profiles;
    private int page;
    private int perpage;
    /**
     * Nothing here ties total to page or perpage; their consistency depends on whoever fills the
     * object.
     */
    private int total;

    public List<Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPerpage() {
        return perpage;
    }

    public void setPerpage(int perpage) {
        this.perpage = perpage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
