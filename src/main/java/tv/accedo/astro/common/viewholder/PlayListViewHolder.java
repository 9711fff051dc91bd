/*
 * Holder for one playlist entry that builds a PlayListItemView from the Context and
 * PlayListListener. It is typed for PlaylistAdapter and PlayListItem and leaves binding to
 * BandViewHolder.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.PlaylistAdapter;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.view.PlayListItemView;

public class PlayListViewHolder extends BandViewHolder<PlayListItemView, PlaylistAdapter, PlayListItem> {

    public PlayListViewHolder(Context context, PlayListListener playListListener) {
        super(new PlayListItemView(context, playListListener));
    }
}
