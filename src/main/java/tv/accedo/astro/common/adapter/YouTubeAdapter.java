/*
 * Shows YouTubeItem entries in rows inflated from band_item_youtube and leaves the per-item
 * drawing to YouTubeItemViewHolder.bind. The constructor and setItems both replace a null list
 * with an empty one, so bindViewHolder and getItemCount never read null. Only setItems notifies
 * the RecyclerView, and the built-in callbacks simply pass through to the public create and bind
 * methods.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.viewholder.YouTubeItemViewHolder;

public class YouTubeAdapter extends RecyclerView.Adapter {
    List<YouTubeItem> items = Collections.EMPTY_LIST;

    public YouTubeAdapter(List<YouTubeItem> items) {
        this.items = items == null ? Collections.EMPTY_LIST : items;
    }

    public void setItems(List<YouTubeItem> items) {
        this.items = items == null ? Collections.EMPTY_LIST : items;
        notifyDataSetChanged();
    }

    public YouTubeItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_item_youtube, parent, false);
        return new YouTubeItemViewHolder(itemView);
    }
    public void bindViewHolder(YouTubeItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast always matches.
        bindViewHolder((YouTubeItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
