/*
 * Holds what is needed to cast one piece of media: the MediaInfo, a start position, live and
 * autoplay flags, and a display title and subtitle. Only the pending flag can change after
 * construction, and CastMediaHolder is what sets it.
 */
package tv.accedo.astro.chromecast;

import com.google.android.gms.cast.MediaInfo;

public class CastMediaItem {
    private MediaInfo mediaInfo;
    private long position;
    private boolean live;
    private boolean autoplay;
    private String title;
    private String subtitle;
    private boolean pending;

    public CastMediaItem(MediaInfo mediaInfo, long position, boolean live, boolean autoplay, String title, String subtitle) {
        this.mediaInfo = mediaInfo;
        this.position = position;
        this.live = live;
        this.autoplay = autoplay;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
