/*
 * Abstract base screen for the YouTube video list. It inflates the page layout, hands all page
 * behaviour to a YouTubeVideosPagesHolder, and starts locked to portrait. It then forwards
 * configuration changes and back presses to that holder.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.listeners.Refreshable;

public abstract class YouTubeVideosActivity2 extends BaseNavigationActivity implements Refreshable {
    private YouTubeVideosPagesHolder pagesHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the holder is created, because the holder's view bindings look up the
        // list, player and feedback views in this layout.
        inflateContent(com.tribe.mytribe.R.layout.activity_youtube);
        pagesHolder = new YouTubeVideosPagesHolder(this);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the holder switch into or out of fullscreen on phones when the orientation changes.
        pagesHolder.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The holder gets the press first, for example to leave fullscreen; only an unconsumed
        // press closes the activity.
        if (!pagesHolder.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
