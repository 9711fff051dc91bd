/*
 * Tablet screen with a five-column grid and the empty adapter; other collections go to a separate
 * right-hand list in a left-content, right-list layout instead of a grid footer. setSection fills
 * that list, and setLoading hides it while loading.
 */
package tv.accedo.astro.detailpage.specialcollection.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.view.LeftContentRightListLayout;
import tv.accedo.astro.detailpage.specialcollection.adapter.ProductListAdapter;
import tv.accedo.astro.detailpage.specialcollection.adapter.SpecialCollectionEmptyAdapter;

public class SpecialCollectionViewTablet extends SpecialCollectionViewBase {
    @BindView(R.id.leftContentRightListLayout)
    LeftContentRightListLayout layout;
    /**
     * This initializer runs only after super(activity) returns, so it is not yet set while the
     * base constructor calls createAdapter.
     */
    private ProductListAdapter rightListAdapter = new ProductListAdapter();



    public SpecialCollectionViewTablet(BaseNavigationActivity activity) {
        super(activity);


        // layout is already bound here, because the base constructor ran ButterKnife.bind.
        layout.getRightList().setAdapter(rightListAdapter);

    }

    @Override
    public void setSection(String sectionTitle, List items) {
        rightListAdapter.setProducts(items);
    }

    @Override
    public void setLoading(boolean value) {
        layout.getRightList().setVisibility(value?View.GONE:View.VISIBLE);
    }

    @Override
    protected GridLayoutManager createLayoutManager(Activity activity) {
        GridLayoutManager lm = new GridLayoutManager(activity, 5);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Same rule as the phone, with five columns: position 0 and the last two positions
                // span all five, and every other position takes one.
                if(position != 0) {
                    if(position < adapter.getItemCount() - 2) {
                        return 1;
                    }
                }
                return 5;
            }
        });

        return lm;
    }

    @Override
    protected SpecialCollectionEmptyAdapter createAdapter() {
        return createEmptyAdapter();
    }

    protected SpecialCollectionEmptyAdapter createEmptyAdapter() {
        return new SpecialCollectionEmptyAdapter();
    }


}
