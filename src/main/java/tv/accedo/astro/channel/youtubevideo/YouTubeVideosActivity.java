/*
 * Titles the toolbar YouTube when one exists, records a Youtube Playlist screen open in onCreate,
 * sends a Youtube Playlist event on every resume, and ignores refresh requests.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.os.Bundle;

import tv.accedo.astro.analytics.gtm.GtmEvent;

public class YouTubeVideosActivity extends YouTubeVideosActivity2 {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        if (mToolbar != null) {

            mToolbar.setTitle("YouTube");
            setupToolbar();
        }

        GtmEvent.builder().openScreen("Youtube Playlist").send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Youtube Playlist", "Youtube Playlist");
    }

    @Override
    public void onRefresh() {

    }
}
