/*
 * Renders one entry in the "other special collections" list. setItem fills the title, description,
 * thumbnail and "new" label. Tapping the row sends an analytics event and opens that product. The
 * click listener is attached once in the constructor and reads getItem at click time, so a
 * recycled holder acts on the item most recently bound to it.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.net.Uri;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.decoration.BaseViewHolder;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.Thumbnail;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.navigation.NavigationRouter;

public class SpecialCollectionListItemHolder extends BaseViewHolder<Product> {
    @BindView(R.id.item_title)
    CustomTextView itemTitle;
    @BindView(R.id.item_desc)
    CustomTextView itemDesc;
    @BindView(R.id.item_thumbnail)
    SimpleDraweeView thumbnail;
    @BindView(R.id.new_label)
    View newLabel;

    public SpecialCollectionListItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new OpenCollectionClickListener());
    }

    @Override
    public void setItem(Product item) {
        super.setItem(item);
        itemTitle.setText(item.getTitle());
        itemDesc.setText(item.getDescription());
        // The URL is the first Thumbnail under the "default-390x640" key of the images map. When
        // the map, the key or the array is missing or empty, an empty string is parsed instead.
        Uri uri = Uri.parse((item != null && item.getImages() != null && item.getImages().get("default-390x640") != null && ((Thumbnail[]) item.getImages().get("default-390x640")).length > 0) ? ((Thumbnail[]) item.getImages().get("default-390x640"))[0].getUrl() : "");
        thumbnail.setImageURI(uri);
        // INVISIBLE keeps the label's space in the layout, so rows with and without the label keep
        // the same size.
        newLabel.setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
    }

    private class OpenCollectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The event is tagged with the "Other Special Collections" category and the clicked
            // product's title before navigation starts.
            GtmUtils.productUserActionBuilder(getItem())
                    .eventCategory("Other Special Collections").eventLabel(getItem().getTitle()).send();
            NavigationRouter.openProduct(getItemView().getContext(), getItem());
        }
    }

}
