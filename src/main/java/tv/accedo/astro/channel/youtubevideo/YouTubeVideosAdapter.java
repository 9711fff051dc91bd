/*
 * Supplies a list of YouTube items to a selection adapter: the overridden hooks onCreateItem,
 * onBindItem and getItemData, plus getItemCount, all index into the same items list by position.
 * setItems swaps the list and redraws every row.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.decoration.SelectionAdapter;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class YouTubeVideosAdapter extends SelectionAdapter {

    /**
     * Starts as an immutable empty list, so getItemCount returns 0 until setItems is called.
     */
    private List<YouTubeItem> items = Collections.emptyList();

    @Override
    protected void onBindItem(ItemViewHolder holder, int position) {
        // The cast holds because onCreateItem only ever builds YouTubeVideosViewHolder instances.
        bindViewHolder((YouTubeVideosViewHolder) holder, position);

    }

    @Override
    protected Object getItemData(int position) {
        return selectInternal(position);
    }

    @Override
    protected ItemViewHolder onCreateItem(ViewGroup parent, int position) {
        return inflateViewHolder(parent, position);
    }

    protected YouTubeVideosViewHolder inflateViewHolder(ViewGroup parent, int position) {
        // The false flag inflates the row without attaching it, leaving attachment to the list
        // itself.
        return new YouTubeVideosViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_youtube, parent, false));
    }

    protected YouTubeItem selectInternal(int position) {
        return items.get(position);
    }

    protected void bindViewHolder(YouTubeVideosViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<YouTubeItem> items) {
        // Keeps the caller's list by reference and reports a full data change, so every visible
        // row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

}
