/*
 * Holds a title and a long timestamp, both set by the constructor and only read back through
 * getters.
 */
package tv.accedo.astro.recentlywatch;

public class WatchedEntry {

    private String title;
    private long timestamp;

    public WatchedEntry(String title, long timestamp) {
        this.title = title;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
