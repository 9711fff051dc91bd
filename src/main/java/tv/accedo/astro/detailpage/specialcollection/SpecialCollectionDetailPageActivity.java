/*
 * Opens the special collection detail screen. start puts a product id and a show GUID into the
 * launch intent, and onCreate reads them back. onCreate then picks a tablet or phone view by the
 * isTablet2 flag and hands both ids and the view to a SpecialCollectionPresenter, which loads the
 * data and fills the page. The presenter keeps this activity and later sets the share button's
 * real click handler.
 */
package tv.accedo.astro.detailpage.specialcollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.detailpage.specialcollection.view.SpecialCollectionView;
import tv.accedo.astro.detailpage.specialcollection.view.SpecialCollectionViewPhone;
import tv.accedo.astro.detailpage.specialcollection.view.SpecialCollectionViewTablet;

public class SpecialCollectionDetailPageActivity extends BaseNavigationActivity {
    private SpecialCollectionPresenter presenter;
    private SpecialCollectionView view;


    public static void start(Activity activity, String productId, String showId) {
        // A null or empty product id launches nothing and reports nothing to the caller.
        if(productId == null || productId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, SpecialCollectionDetailPageActivity.class);
        // These extra keys must match the getStringExtra calls in onCreate, or the presenter
        // receives nulls.
        intent.putExtra("extraProductId", productId);
        intent.putExtra("SHOW_GUID", showId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setBackNavigation();

        String productId = getIntent().getStringExtra("extraProductId");
        String showGuid = getIntent().getStringExtra("SHOW_GUID");
        inflateContent(R.layout.activity_specialcollection_details);
        if (isTablet2) {
            view = new SpecialCollectionViewTablet(this);
        } else {
            view = new SpecialCollectionViewPhone(this);
        }
        presenter = new SpecialCollectionPresenter(this,
                productId, showGuid, view);

        // The presenter's setupShareButton later sets its own OnClickListener on this same button,
        // which replaces this one.
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }



}
