/*
 * Fills in the AbstractBandView hooks. A GenreSearchAdapter is built with the view's context, a
 * refresh swaps the results and redraws, and a click first logs the analytics event and then tells
 * the listener.
 */
package tv.accedo.astro.common.view;

import android.content.Context;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.GenreSearchAdapter;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.appgrid.GenreSearchResult;

/**
 * Home band of popular genre searches, each tile showing its result count. A click hands the
 * genre search to the listener, which opens the genre search page.
 */
public class GenreSearchView extends AbstractBandView<GenreSearchAdapter, GenreSearchResult> {

    /**
     * The listener may be null; a click then only sends the analytics event.
     */
    private final PlayListListener listener;

    public GenreSearchView(Context context, PlayListListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected GenreSearchAdapter createAdapter(List<GenreSearchResult> data) {
        return new GenreSearchAdapter(data, getContext());
    }

    @Override
    protected void bindAdapter(GenreSearchAdapter adapter, List<GenreSearchResult> data) {
        // notifyDataSetChanged follows the swap so that every tile is redrawn with the new
        // results.
        adapter.setResults(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(GenreSearchResult item) {
        // The genre key fills both the name and the id slots of the event. The category and genre
        // slots are sent as empty strings.
        sendGtmEvent(titleView.getText().toString(), "", item.getGenreSearchObject().getKey(), item.getGenreSearchObject().getKey(), "");
        if (listener != null) {
            listener.onGenreSelected(item.getGenreSearchObject());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vod_band;
    }
}
