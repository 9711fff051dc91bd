package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.adapter.ProductAdapter;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.navigation.Navigator;

public class SpecialCollectionBandView extends AbstractBandView {

	@Override
	protected RecyclerView.Adapter createAdapter(List items) {
		return createProductAdapter(items);
	}

	@Override
	protected void bindAdapter(RecyclerView.Adapter adapter, List items) {
		// The adapter must be the ProductAdapter built by createAdapter, or the cast throws.
		updateAdapter((ProductAdapter) adapter, items);
	}

	@Override
	protected void bindItem(Object item) {
	    // Band items must be Product instances; any other type throws ClassCastException.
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
        // Tracks the band title, the fixed category "Special Collections", and the product title
        // and id, with an empty last field.
        trackItemClick(titleView.getText().toString(),
                "Special Collections",
                product.getTitle(),
                product.getId(),
                "");
        Navigator.openProduct(getContext(), product);
    }

    protected ProductAdapter createProductAdapter(List<Product> items) {
        return new ProductAdapter(items);
    }

    protected void updateAdapter(ProductAdapter adapter, List<Product> items) {
	    // Replacing the list has no visible effect until the adapter is notified; every row is
	    // rebound.
	    adapter.setItems(items);
	    adapter.notifyDataSetChanged();
    }
}
