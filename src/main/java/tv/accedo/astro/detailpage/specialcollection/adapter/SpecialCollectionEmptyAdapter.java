/*
 * Special-collection adapter for the tablet view, which puts other collections in a separate
 * right-hand list, so the footer methods here fill in the hooks without building or binding a
 * band.
 */
package tv.accedo.astro.detailpage.specialcollection.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import tv.accedo.astro.common.viewholder.ProductViewHolder;

public class SpecialCollectionEmptyAdapter extends BaseSpecialCollectionAdapter {
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return createBandViewHolder(parent);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        bindProductViewHolder((ProductViewHolder) holder);
    }

    public void bindProductViewHolder(ProductViewHolder viewHolder) {
    }

    public ProductViewHolder createBandViewHolder(ViewGroup parent) {
        return null;
    }
}
