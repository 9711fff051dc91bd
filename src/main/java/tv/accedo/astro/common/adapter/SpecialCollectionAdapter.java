/*
 * Shows products as cards, each with a title, a description, the first "default-390x640" thumbnail
 * and a new badge. A null product list becomes an empty list, both at construction and in
 * setProducts, which also rebinds every card. Creating and binding are split into public
 * createItemHolder and bindItem methods, which the RecyclerView overrides simply call.
 */
package tv.accedo.astro.common.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.Thumbnail;
import tv.accedo.astro.service.config.AppConfig;

public class SpecialCollectionAdapter extends RecyclerView.Adapter {
    private List<Product> products = Collections.emptyList();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItem((SpecialCollectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


     /**
      * The new-tag expiry value read from AppConfig when the adapter is built.
      */
     int  version;

    public SpecialCollectionAdapter(List<Product> products) {
        this.products = products == null ? Collections.emptyList() : products;
        version = AppConfig.getInstance().getNewTagExpire();
    }

    public void setProducts(List<Product> products) {
        this.products = products == null ? Collections.emptyList() : products;
        notifyDataSetChanged();
    }

    public SpecialCollectionViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_item_special_collection, parent, false);
        return new SpecialCollectionViewHolder(view);
    }

    public void bindItem(SpecialCollectionViewHolder holder, int position) {
        Product product = products.get(position);
        holder.titleView.setText(product.getTitle());
        holder.descriptionView.setText(product.getDescription());

        // Takes the URL of the first thumbnail stored under "default-390x640", with the map value
        // cast to Thumbnail[]. If the images, that key or its array is absent or empty, an empty
        // string is parsed instead, so the view gets an empty URI.
        Uri imageUri = Uri.parse((product!=null && product.getImages()!=null && product.getImages().get("default-390x640")!=null && ((Thumbnail[]) product.getImages().get("default-390x640")).length>0)?((Thumbnail[]) product.getImages().get("default-390x640"))[0].getUrl():"");
        holder.thumbnailView.setImageURI(imageUri);
        // INVISIBLE rather than GONE keeps the badge's space, so cards line up whether or not a
        // product is new.
        holder.newLabelView.setVisibility(product.isNew()?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class SpecialCollectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        SimpleDraweeView thumbnailView;
        View newLabelView;
        View playIconView;

        /**
         * Views are found by id once per holder, so the layout must contain each id for bindItem
         * to avoid null views.
         */
        public SpecialCollectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            descriptionView = (TextView) itemView.findViewById(R.id.item_desc);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail);
            newLabelView = itemView.findViewById(R.id.new_label);
            playIconView = itemView.findViewById(R.id.play_icon);
        }
    }
}
