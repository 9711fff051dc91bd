/*
 * Callback that the special collection header fires when its trailer button is tapped. The
 * presenter implements it to start playTrailer.
 */
package tv.accedo.astro.detailpage.specialcollection;

public interface WatchTrailerListener {
    void onWatchTrailer();
}
