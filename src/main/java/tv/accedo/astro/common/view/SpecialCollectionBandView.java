/*
 * Shows a band of Product items through a SpecialCollectionAdapter. The AbstractBandView hooks for
 * creating, rebinding and clicking are each delegated to typed product methods. A click sends an
 * analytics event and then opens that product's screen.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.SpecialCollectionAdapter;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.navigation.NavigationRouter;

public class SpecialCollectionBandView extends AbstractBandView {

	@Override
	protected RecyclerView.Adapter createAdapter(List items) {
		// The raw list is passed on unchecked, so its elements must be Product, because the
		// adapter and onItemClick treat them that way.
		return createProductAdapter(items);
	}

	@Override
	protected void bindAdapter(RecyclerView.Adapter adapter, List items) {
		// The adapter must be the SpecialCollectionAdapter built by createAdapter, or the cast
		// throws.
		updateAdapter((SpecialCollectionAdapter) adapter, items);
	}

	@Override
	protected void onItemClick(Object item) {
	    // Throws ClassCastException if the band holds anything other than a Product.
	    onProductClicked((Product) item);
	}

	public SpecialCollectionBandView(Context context) {
		super(context);
	}

	public SpecialCollectionBandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialCollectionBandView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.vod_product_band;
	}

    protected void onProductClicked(Product product) {
        // The category is fixed to "Special Collections", the band's current title text labels the
        // event, and the last field is always empty.
        sendGtmEvent(titleView.getText().toString(),
                "Special Collections",
                product.getTitle(),
                product.getId(),
                "");
        NavigationRouter.openProduct(getContext(), product);
    }

    protected SpecialCollectionAdapter createProductAdapter(List<Product> items) {
        return new SpecialCollectionAdapter(items);
    }

    protected void updateAdapter(SpecialCollectionAdapter adapter, List<Product> items) {
	    // Every row is rebound.
	    adapter.setProducts(items);
	    adapter.notifyDataSetChanged();
    }
}
