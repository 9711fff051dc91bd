/*
 * Holds at most one CastMediaItem and drives its pending flag: setItem and clear reset it to
 * false, while activate sets it to true.
 */
package tv.accedo.astro.chromecast;

public class CastMediaHolder {
    private CastMediaItem item = null;

    /**
     * item must not be null, because setPending is called on it straight away.
     */
    public void setItem(CastMediaItem item) {
        this.item = item;
        item.setPending(false);
    }

    public void clear() {
        if (item != null) {
            item.setPending(false);
            item = null;
        }
    }

    public void activate() {
        if (item != null) {
            item.setPending(true);
        }
    }
}
