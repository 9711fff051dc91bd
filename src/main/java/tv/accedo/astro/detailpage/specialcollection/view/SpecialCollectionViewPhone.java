/*
 * Phone screen that uses the band adapter, so other collections appear as a footer band inside the
 * two-column grid; section and loading state go to that adapter.
 */
package tv.accedo.astro.detailpage.specialcollection.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;

import java.util.List;

import tv.accedo.astro.detailpage.specialcollection.adapter.SpecialCollectionBandAdapter;

/**
 * The view for special collection that shows the programs and other special collections using recycler view.
 */
public class SpecialCollectionViewPhone extends SpecialCollectionViewBase<SpecialCollectionBandAdapter> {

    @Override
    protected SpecialCollectionBandAdapter createAdapter() {
        return createBandAdapter();
    }

    public SpecialCollectionViewPhone(Activity activity) {
        super(activity);

    }

    protected SpecialCollectionBandAdapter createBandAdapter() {
        return new SpecialCollectionBandAdapter();
    }

    @Override
    protected GridLayoutManager createLayoutManager(Activity activity) {
        GridLayoutManager lm = new GridLayoutManager(activity, 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 and the last two positions take both columns, and the rest take one.
                // Example: with getItemCount() of 7, positions 1 to 4 are single tiles, while 0, 5
                // and 6 span the full width.
                if (position != 0) {
                    if (position < adapter.getItemCount() - 2) {
                        return 1;
                    }
                }
                return 2;
            }
        });

        return lm;
    }

    @Override
    public void setSection(String sectionTitle, List items) {
        adapter.setSection(sectionTitle, items);

    }

    @Override
    public void setLoading(boolean value) {
        // This drives only the footer band's progress state, not the page's feedback layout.
        adapter.setLoading(value);
    }


}
