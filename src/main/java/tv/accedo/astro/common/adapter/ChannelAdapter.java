/*
 * Shows a list of ChannelItem entries as RecyclerView rows inflated from band_item_channels. Each
 * row shows the current program title, channel name, image, genre, a now-showing marker and a tier
 * badge. onCreateViewHolder and onBindViewHolder pass straight to the public createItemViewHolder
 * and bindViewHolder, so one view type and one holder class serve every row. The list is kept by
 * reference, and setChannels swaps it without notifying, so the caller must refresh the adapter
 * itself afterwards.
 */
package tv.accedo.astro.common.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.utils.ViewUtils;

public class ChannelAdapter  extends RecyclerView.Adapter{

    /**
     * Starts empty, but the constructor always replaces it with whatever list it is given,
     * including null, which getItemCount then counts as 0.
     */
    private List<ChannelItem> channels = Collections.EMPTY_LIST;

    public ChannelAdapter(List<ChannelItem> channels) {
        this.channels = channels;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only because createItemViewHolder is the sole source of holders for this
        // adapter.
        bindViewHolder((ChannelViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChannelViewHolder2 createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_item_channels, parent, false);
        return new ChannelViewHolder2(itemView);
    }
    public void bindViewHolder(ChannelViewHolder2 holder, int position) {
        ChannelItem channelItem = channels.get(position);
        holder.titleView.setText(channelItem.getCurrentProgramTitle());
        holder.channelNameView.setText(channelItem.getChannelName());
        Uri uri = channelItem.getImageUri();
        holder.thumbnailView.setImageURI(uri);
        holder.genreView.setText(channelItem.getGenre());

        // INVISIBLE rather than GONE keeps the marker's space, so rows with and without a current
        // program keep the same layout.
        if (channelItem.hasCurrentProgram()) {
            holder.nowShowingView.setVisibility(View.VISIBLE);
        } else {
            holder.nowShowingView.setVisibility(View.INVISIBLE);
        }

        // The badge is drawn from the item's display tier into tierLabelView on every bind.
        ViewUtils.bindTierBadge(channelItem.getDisplayTier(), holder.tierLabelView, true);

        // Both branches set the shade, title colour and background, because holders are recycled
        // and a row would otherwise keep the look of the item it showed before.
        if(!channelItem.hasProviderTiers()){
            holder.shadeView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(holder.titleView.getContext().getResources().getColor(R.color.band_title_color));
            holder.itemView.setBackground( holder.itemView.getContext().getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded) );
        } else {
            holder.titleView.setTextColor(holder.titleView.getContext().getResources().getColor(R.color.white));
            holder.shadeView.setVisibility(View.GONE);
            holder.itemView.setBackground( holder.itemView.getContext().getResources().getDrawable(R.drawable.vod_round_corner_bg) );
        }
    }
    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor or setChannels.
        return channels != null ? channels.size() : 0;
    }


    public void setChannels(List<ChannelItem> channels){
        this.channels = channels;
    }

    /**
     * Looks up each child view once per inflated row, so binding only assigns values.
     */
    public class ChannelViewHolder2 extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView channelNameView;
        SimpleDraweeView thumbnailView;
        SimpleDraweeView shadeView;
        TextView genreView;
        View nowShowingView;
        TextView tierLabelView;

        public ChannelViewHolder2(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail);
            shadeView = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail_shade);
            channelNameView = (TextView) itemView.findViewById(R.id.channel_name);
            genreView = (TextView) itemView.findViewById(R.id.item_genre);
            nowShowingView = itemView.findViewById(R.id.now_showing);
            tierLabelView = (TextView) itemView.findViewById(R.id.content_tier_label);
        }
    }

}
