/*
 * Binds a flat list of Product entries, one special-collection row per product, for the tablet's
 * right-hand list. setProducts replaces the list and redraws it, and the item count follows the
 * list's size.
 */
package tv.accedo.astro.detailpage.specialcollection.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.detailpage.specialcollection.SpecialCollectionListItemHolder;

/**
 * The list used for binding the right list
 */
public class ProductListAdapter extends RecyclerView.Adapter {
    /**
     * Empty by default, so getItemCount returns 0 before setProducts is called.
     */
    private List<Product> products = Collections.emptyList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SpecialCollectionListItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * This is called when the adapter creates a view holder
     */
    public SpecialCollectionListItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every row is inflated from the same layout.
        SpecialCollectionListItemHolder viewHolder = new SpecialCollectionListItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_item_special_collection, parent, false));

        // Each row gets the full parent width and a fixed height taken from a dimension resource,
        // replacing the layout params the inflated layout asked for.
        viewHolder.getItemView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelOffset(R.dimen.channel_band_item_height)));

        return viewHolder;
    }

    public void bindItemViewHolder(SpecialCollectionListItemHolder viewHolder, int position) {
        viewHolder.setItem(products.get(position));
    }

    public void setProducts(List<Product> products) {
        // Stored as given, so a null list would fail in getItemCount.
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
