package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of product entries from content/entries, with the paging of that page: offset is the
 * page index, size the page size and total the number of entries over all pages.
 */
public class CMSEntries {

    @SerializedName("entries")
    private List<CMSProductEntry> entries;

    @SerializedName("pagination")
    private Pagination pagination;

    public List<CMSProductEntry> getEntries() {
        return entries;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public int getEntryOffset() {
        return pagination != null ? pagination.offset : 0;
    }

    public int getEntrySize() {
        return pagination != null ? pagination.size : 0;
    }

    public int getEntryTotal() {
        return pagination != null ? pagination.total : 0;
    }

    public static class Pagination {
        @SerializedName("offset")
        private int offset;

        @SerializedName("size")
        private int size;

        @SerializedName("total")
        private int total;
    }
}
