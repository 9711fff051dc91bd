/*
 * Turns a list of BaseProgram items into RecyclerView rows. onCreateViewHolder inflates
 * program_item into a ProgramListingItemHolder, built with the listener, string provider and
 * layout mode given to the constructor. onBindViewHolder casts each holder back, gives it a menu
 * chosen by program type, then gives it the item. setItems replaces the whole list and redraws all
 * rows; until it is called the list is empty and no rows exist.
 */
package tv.accedo.astro.detailpage.program.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.ProgramActions;
import tv.accedo.astro.programslisting.ProgramListingItemHolder;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class ProgramListingAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because, within this adapter, every holder comes from createItemHolder,
        // whatever the view type.
        bindItemHolder((ProgramListingItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Starts as an immutable empty list, so getItemCount returns 0 before setItems runs. setItems
     * keeps the caller's list by reference.
     */
    private List<BaseProgram> items = Collections.emptyList();
    private OnProgramItemListener listener;
    private LocalizedStringProvider service;
    private int layoutMode;

    public ProgramListingAdapter(OnProgramItemListener listener, LocalizedStringProvider service, int layoutMode) {
        this.listener = listener;
        this.service = service;
        this.layoutMode = layoutMode;
    }

    public ProgramListingItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ProgramListingItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.program_item, parent, false), listener, null, service, layoutMode);
    }

    public void bindItemHolder(ProgramListingItemHolder holder, int position) {
        // Items whose type equals MOVIE get the movie menu. Any other type gets the latest-episode
        // menu.
        holder.setMenuItems(items.get(position).getProgramType() == AppConstants.ProgramType.MOVIE ? ProgramActions.getMovieMenu() : ProgramActions.getLatestEpisodeMenu());
        holder.setItem(items.get(position));
    }

    public void setItems(List<BaseProgram> items) {
        this.items = items;
        // No diff is computed, so every visible row is rebound even when only part of the list
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
