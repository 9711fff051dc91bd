/*
 * Holder for special-collection products that builds a ProductView from the Context and relies on
 * BandViewHolder, typed for SpecialCollectionAdapter over Product.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.SpecialCollectionAdapter;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.view.ProductView;

public class ProductViewHolder extends BandViewHolder<ProductView, SpecialCollectionAdapter, Product> {

    public ProductViewHolder(Context context) {
        super(new ProductView(context));
    }

}
