package tv.accedo.astro.common.view;

import android.content.Context;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.PlaylistAdapter;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.service.config.CmsService;

/**
 * Home band of popular playlists. The follow icon and the owner row go to the listener through
 * the adapter; a click on a card asks the listener to open the playlist.
 */
public class PlayListItemView extends AbstractBandView<PlaylistAdapter, PlayListItem> {

    private final PlayListListener listener;

    public PlayListItemView(Context context, PlayListListener listener) {
        super(context);
        this.listener = listener;
        // The adapter was built by the super constructor, before the listener was stored.
        getBandAdapter().setListener(listener);
    }

    @Override
    protected PlaylistAdapter createAdapter(List<PlayListItem> data) {
        return new PlaylistAdapter(data, null,
                CmsService.getInstance().getString("txtFollowCount"),
                CmsService.getInstance().getString("txtFollowCountSingular"),
                0);
    }

    @Override
    protected void bindAdapter(PlaylistAdapter adapter, List<PlayListItem> data) {
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(PlayListItem item) {
        sendGtmEvent(titleView.getText().toString(), "Playlist", item.getTitle(), String.valueOf(item.getId()), "");
        if (listener != null) {
            listener.onItemPlayed(item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vod_band;
    }
}
