/*
 * Specialises the band holder for channels: each holder builds its own ChannelBandView from the
 * given context and uses it as the item view.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.adapter.ChannelAdapter;
import tv.accedo.astro.common.view.ChannelBandView;

public class ChannelBandViewHolder extends BandViewHolder<ChannelBandView, ChannelAdapter, ChannelItem> {

    public ChannelBandViewHolder(Context context) {
        super(new ChannelBandView(context));
    }
}
