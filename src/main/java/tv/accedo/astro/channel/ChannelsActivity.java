/*
 * Channel screen listing every channel type. It sets the toolbar title and records an analytics
 * screen-open when created, and sends a "Channels" event on each resume, including the first.
 */
package tv.accedo.astro.channel;

import android.os.Bundle;

import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmEvent;

public class ChannelsActivity extends ChannelActivity {

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle((CharSequence) getString(R.string.page_channel));
        GtmEvent.builder().openScreen("Channels").send();
    }

    @Override protected void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Channels", "Channels");
    }

    @Override protected ChannelType getChannelType() {
        return ChannelType.ALL;
    }
}
