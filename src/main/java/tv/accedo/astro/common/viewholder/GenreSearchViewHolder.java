/*
 * Holder for genre search results that builds a GenreSearchView from the Context and
 * PlayListListener. The holder itself never keeps the listener, and binding is left to
 * BandViewHolder, which is typed for GenreSearchAdapter and GenreSearchResult.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.GenreSearchAdapter;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.appgrid.GenreSearchResult;
import tv.accedo.astro.common.view.GenreSearchView;

public class GenreSearchViewHolder extends BandViewHolder<GenreSearchView, GenreSearchAdapter, GenreSearchResult> {


    public GenreSearchViewHolder(Context context, PlayListListener playListListener) {
        super(new GenreSearchView(context, playListListener));


    }

}
