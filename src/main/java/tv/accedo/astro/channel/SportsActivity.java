/*
 * Sets up a channel page for the sports channel type. Creation titles the toolbar and logs an
 * open-screen event, and every resume sends a Sports/Channels analytics event.
 */
package tv.accedo.astro.channel;

import android.os.Bundle;

import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmEvent;

public class SportsActivity extends ChannelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.page_sports));
        GtmEvent.builder().openScreen("Sports").send();
    }

    @Override protected void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Sports", "Channels");
    }

    @Override
    protected ChannelType getChannelType() {
        return ChannelType.SPORTS;
    }
}
