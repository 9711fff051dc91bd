/*
 * Generic page of results: a list of entries plus paging counts for start index, page size, entry
 * count and total. The no-arg constructor leaves the counts at 0 and entries null, the four-int
 * constructor sets only the counts, and entries come from setEntries.
 */
package tv.accedo.astro.common.model;

import java.util.Collections;
import java.util.List;

public class ThePlatformList<Entry> {
    List<Entry> entries;
    int startIndex;
    int itemsPerPage;
    int entryCount;
    int totalResults;

    public ThePlatformList(){

    }

    public ThePlatformList(int startIndex, int itemsPerPage, int entryCount, int totalResults){
        this.startIndex = startIndex;
        this.itemsPerPage = itemsPerPage;
        this.entryCount = entryCount;
        this.totalResults = totalResults;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public List<Entry> getEntries() {
        // A null list becomes the shared immutable empty list, so adding to the result then throws
        // UnsupportedOperationException.
        return entries == null ? Collections.EMPTY_LIST : entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
