/*
 * Shows genre search results in a RecyclerView, with one row per result holding a translated
 * title, a thumbnail and a result count. The constructor resolves the count label once.
 * onCreateViewHolder and onBindViewHolder hand off to the public create and bind methods.
 * setResults swaps the list without notifying the view, so the caller has to trigger the refresh.
 */
package tv.accedo.astro.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.model.appgrid.GenreSearchResult;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.service.config.CmsService;

public class GenreSearchAdapter extends RecyclerView.Adapter {

    private List<GenreSearchResult> results = Collections.emptyList();
    /**
     * Stays empty when no context is given, so the count then renders with only a trailing space
     * after it.
     */
    private String resultsLabel = "";
    private Context context;

    public GenreSearchAdapter(List<GenreSearchResult> results, Context context) {
        this.results = results;
        this.context = context;

        if (context != null) {
            // The resource string serves as a lookup key into the CMS strings and is resolved once
            // here rather than for every row.
            resultsLabel = CmsService.getInstance().getString(this.context.getString(R.string.txtResults));
        }
    }

    public GenreViewHolder createGenreViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.band_item_search, parent, false);
        return new GenreViewHolder(view);
    }

    public void bindItem(GenreViewHolder holder, int position) {
        final GenreSearchResult item = results.get(position);

        // A null entry returns without binding, so the holder's views keep whatever they already
        // showed.
        if (item == null) return;

        final String key = item.getGenreSearchObject().getKey();
        String title = key;

        // Without a context the raw key is shown. With one, the context must be a BaseActivity,
        // because it is cast to reach translate.
        if (context != null) {
            title = ((BaseActivity) context).translate(item.getGenreSearchObject().getTitleId());
        }

        holder.titleView.setText(title);

        ViewUtils.loadRawImage(holder.thumbnailView, item.getGenreSearchObject().getImageId());

        // For 12 results and a label of Results, this shows 12 Results.
        holder.genreView.setText(String.valueOf(item.getResultCount()) + " " + resultsLabel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGenreViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GenreViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which the constructor or setResults may store.
        return results != null ? results.size() : 0;
    }

    public void setResults(List<GenreSearchResult> results) {
        this.results = results;
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnailView;
        TextView titleView;
        TextView genreView;

        public GenreViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            genreView = (TextView) itemView.findViewById(R.id.item_genre);
        }
    }

}
