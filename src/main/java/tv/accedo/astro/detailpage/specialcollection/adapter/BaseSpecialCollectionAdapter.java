/*
 * Feeds a RecyclerView with a header for one product, a grid of program tiles and a show-more
 * button after the programs, and leaves the footer to subclasses. Each setter stores its state and
 * calls notifyDataSetChanged, and the bind methods read that state back. The show-more listener is
 * the exception: it is copied into the holder only when that holder is created. View types from
 * the superclass are remapped so that the list slot second from the end becomes type 1, the
 * show-more button.
 */
package tv.accedo.astro.detailpage.specialcollection.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.decoration.HeaderFooterAdapter;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.viewholder.ProgramItemViewHolder;
import tv.accedo.astro.common.viewholder.ShowMoreViewHolder;
import tv.accedo.astro.detailpage.specialcollection.SpecialCollectionHeaderViewHolder;
import tv.accedo.astro.detailpage.specialcollection.WatchTrailerListener;

/**
 * The adapter used for binding the feeds in the special collection page
 */
public abstract class BaseSpecialCollectionAdapter extends HeaderFooterAdapter {
    /**
     * Starts empty rather than null, so getListItemCount works before setPrograms is called; with
     * no programs, the list holds only the show-more slot.
     */
    private List<? extends BaseProgram> programs = Collections.emptyList();
    private Product product;

    /**
     * loading and hasMore are read only when the show-more button is bound, and setShowMoreState
     * sets both together.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    private ShowMoreViewHolder.OnShowMoreListener showMoreListener;
    private WatchTrailerListener specialCollection;

    private boolean featured = false;


    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return createHeader(parent);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The cast holds because createHeaderViewHolder always builds the header through
        // createHeader.
        bindHeader((SpecialCollectionHeaderViewHolder) holder);
    }

    /**
     * Set the header
     */
    public void setProduct(Product product) {
        this.product = product;
        notifyDataSetChanged();
    }

    /**
     * Set the list of program
     */
    public void setPrograms(List<BaseProgram> programs) {
        // The list is stored as given, so a null list would fail in getListItemCount.
        this.programs = programs;
        notifyDataSetChanged();
    }

    private View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Set the special collection listener passed to the header
     */
    public void setSpecialCollection(WatchTrailerListener specialCollection) {
        this.specialCollection = specialCollection;
        notifyDataSetChanged();
    }

    /**
     * Set whether it is featured content
     */
    public void setFeatured(boolean featured) {
        this.featured = featured;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        //the item just before the last one is the show more button
        int type = super.getItemViewType(position);
        // Only list slots, which the superclass reports as type 0, are remapped; header and footer
        // types pass through. Example: if getItemCount() is 7, a list slot at position 5 gets type
        // 1 and earlier list slots keep 0.
        if (type == 0) {
            if (position == getItemCount() - 2) {
                return 1;
            } else return 0;
        } else {
            return type;
        }
    }

    @Override
    public RecyclerView.ViewHolder createListViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType and marks the show-more slot; every other list type
        // gets a program tile.
        if (viewType == 1) {
            ShowMoreViewHolder holder = new ShowMoreViewHolder(
                    LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.details_show_more_btn, parent, false));

            // setShowMoreListener does not notify, so the listener must be set before this holder
            // is created for it to take effect.
            holder.setListener(showMoreListener);

            return holder;
        } else {
            View view = inflateView(R.layout.band_item_general_suggestion, parent);
            return new ProgramItemViewHolder(view);
        }
    }

    /**
     * Set the listener for show more function
     */
    public void setShowMoreListener(ShowMoreViewHolder.OnShowMoreListener showMoreListener) {
        this.showMoreListener = showMoreListener;
    }

    /**
     * Invoked when the adapter is creating the header view
     */
    public SpecialCollectionHeaderViewHolder createHeader(ViewGroup parent) {
        SpecialCollectionHeaderViewHolder viewHolder = new SpecialCollectionHeaderViewHolder(inflateView(R.layout.header_collection_details, parent));
        // The header gets the listener at creation; bindHeader sets it again on each bind.
        viewHolder.setListener(specialCollection);
        return viewHolder;
    }

    @Override
    public void bindListViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the binding: program tiles read programs at the given position,
        // and the show-more holder only takes the hasMore and loading flags.
        if (holder instanceof ProgramItemViewHolder) {
            ((ProgramItemViewHolder) holder).setItem(programs.get(position));
        } else if (holder instanceof ShowMoreViewHolder) {
            ((ShowMoreViewHolder) holder).updateState(hasMore, loading);
        }
    }

    /**
     * Set the show more button state
     */
    public void setShowMoreState(boolean showMore, boolean loading) {
        this.loading = loading;
        this.hasMore = showMore;
        notifyDataSetChanged();
    }

    /**
     * Invoked when the adapter is binding the header
     */
    public void bindHeader(SpecialCollectionHeaderViewHolder holder) {
        // Product and featured changes reach the header here after each setter's
        // notifyDataSetChanged.
        holder.setItem(product);
        holder.setListener(specialCollection);
        holder.showTrailerLoading(featured);
    }

    @Override
    public int getListItemCount() {
        // The extra one is the show-more slot.
        return programs.size() + 1;
    }
}
