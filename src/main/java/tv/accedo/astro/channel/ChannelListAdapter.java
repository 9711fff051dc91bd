/*
 * Feeds a list of ChannelItem objects to a SelectionAdapter. Item creation inflates
 * listitem_channel into a ChannelViewHolder, binding hands the item at each position to that
 * holder, and getItemData returns the same item for the base class. setChannels swaps the list and
 * redraws every row.
 */
package tv.accedo.astro.channel;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.decoration.SelectionAdapter;

public class ChannelListAdapter extends SelectionAdapter {
    /**
     * Starts empty, so getItemCount is 0 and nothing binds before setChannels is called.
     */
    private List<ChannelItem> channels = Collections.emptyList();

    @Override
    protected void onBindItem(ItemViewHolder holder, int position) {
        bindChannel((ChannelViewHolder) holder, position);
    }

    @Override
    protected Object getItemData(int position){
        return selectInternal(position);
    }

    @Override
    protected ItemViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

    protected ChannelViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params and the row is attached
        // later by the adapter's host, not by inflate.
        return new ChannelViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.listitem_channel, parent, false));

    }

    protected ChannelItem selectInternal(int position) {
        return channels.get(position);
    }


    protected void bindChannel(ChannelViewHolder holder, int position) {
        holder.bind(channels.get(position));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public void setChannels(List<ChannelItem> channels) {
        // The given list is kept as is, not copied, so later changes to it show only after another
        // notify, and a null list makes getItemCount throw.
        this.channels = channels;
        notifyDataSetChanged();
    }
}
