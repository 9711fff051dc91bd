/*
 * Phone special-collection adapter whose footer is a horizontal band of other special collections.
 * setSection and setLoading store state and redraw. bindProductViewHolder then picks one of three
 * footer states: a progress indicator while loading; the band with its title and list hidden when
 * the section is missing or empty; or the band filled with the section. At creation the band also
 * gets an event provider that supplies its event action and label.
 */
package tv.accedo.astro.detailpage.specialcollection.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.viewholder.BandViewHolder;
import tv.accedo.astro.common.viewholder.ProductViewHolder;

public class SpecialCollectionBandAdapter extends BaseSpecialCollectionAdapter {
    private BandViewHolder.BandData section;

    /**
     * Separate from the base class's show-more loading flag; this one drives only the footer band.
     */
    private boolean loading = false;


    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return createBandViewHolder(parent);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        bindProductViewHolder((ProductViewHolder) holder);
    }

    /**
     * Set the other special collection section
     */
    public void setSection(String sectionTitle, List<Product> items) {
        // A null or empty items list is accepted here and leads to the hidden-band state when the
        // footer is bound.
        section = new BandViewHolder.BandData<>(false, sectionTitle, items);
        notifyDataSetChanged();
    }

    /**
     * set if is loading
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * The footer is the band view holder for the other special collection in the page
     */
    public void bindProductViewHolder(ProductViewHolder viewHolder) {
        // Loading wins over any section data, so a section set while loading stays hidden until
        // setLoading(false).
        if (loading) {
            viewHolder.getBandView().showProgress();
        } else if (section == null || section.getItems() == null || section.getItems().size() == 0) {
            // showContent is still called here, so a progress state left from loading does not
            // remain on screen.
            viewHolder.getBandView().showContent();
            viewHolder.getBandView().getTitleView().setVisibility(View.GONE);
            viewHolder.getBandView().getRecyclerView().setVisibility(View.GONE);
        } else {
            viewHolder.getBandView().showContent();
            viewHolder.setItem(section);
        }
    }

    /**
     * This creates the band view holder for the other special collection
     * @param parent view group
     * @return viewholder
     */
    public ProductViewHolder createBandViewHolder(ViewGroup parent) {
        ProductViewHolder viewHolder = new ProductViewHolder(parent.getContext());
        viewHolder.getBandView().setGtmEventAdapter(new AbstractBandView.GtmEventProvider() {
            @Override
            public String getEventAction(String sectionName, String feedTitle,String layoutTypeLabel, String itemTitle) {
                // The action is the layout type label passed in; the label below is the same for
                // every item in this band.
                return layoutTypeLabel;
            }

            @Override
            public String getEventLabel(String sectionName, String feedTitle,String layoutTypeLabel, String itemTitle) {
                return "Other Special Collections";
            }
        });

        return viewHolder;
    }
}
