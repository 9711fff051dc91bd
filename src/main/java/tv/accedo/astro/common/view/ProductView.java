/*
 * Fills the AbstractBandView hooks for a band of Product items. createAdapter builds the adapter
 * from the data, bindAdapter passes a list to the adapter, onItemClick handles a tap, and
 * getLayoutId picks the band's layout.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.SpecialCollectionAdapter;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.navigation.NavigationRouter;

/**
 * Home band of special collections (products). A click sends the band's analytics event and
 * opens the collection page.
 */
public class ProductView extends AbstractBandView<SpecialCollectionAdapter, Product> {

    public ProductView(Context context) {
        super(context);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SpecialCollectionAdapter createAdapter(List<Product> data) {
        return new SpecialCollectionAdapter(data);
    }

    @Override
    protected void bindAdapter(SpecialCollectionAdapter adapter, List<Product> data) {
        adapter.setProducts(data);
    }

    @Override
    protected void onItemClick(Product item) {
        // The label is read from the title view at click time, and the product id is passed
        // unchanged with an empty last field.
        sendGtmEvent(titleView.getText().toString(), "Special Collections", item.getTitle(), item.getId(), "");
        NavigationRouter.openProduct(getContext(), item);
    }

    @Override
    protected int getLayoutId() {
        // Uses vod_product_band, not the vod_band layout of the playlist and YouTube bands.
        return R.layout.vod_product_band;
    }
}
