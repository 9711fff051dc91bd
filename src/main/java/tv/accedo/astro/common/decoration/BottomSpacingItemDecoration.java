/*
 * Adds bottom spacing under the rows of a list whose adapter must be a SearchResultsAdapter; with
 * any other adapter the cast throws ClassCastException. The last row gets a margin from a
 * dimension resource, switched to the larger last-item dimension when largeLastItemMargin is set.
 * The other rows get the spacing value according to the adapter's section type and view types.
 */
package tv.accedo.astro.common.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.adapter.SearchResultsAdapter;

public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean largeLastItemMargin;

    public BottomSpacingItemDecoration(int spacing, boolean largeLastItemMargin) {
        this.spacing = spacing;
        this.largeLastItemMargin = largeLastItemMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With no adapter or no items there is no last row to size, so the offsets set by super
        // are left unchanged.
        if (parent.getAdapter() == null || parent.getAdapter().getItemCount() == 0) {
            return;
        }
        SearchResultsAdapter adapter = (SearchResultsAdapter) parent.getAdapter();

        int count = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        if (position == count - 1) {
            outRect.bottom = (int) view.getResources().getDimension(R.dimen.activity_vertical_margin);
            if (largeLastItemMargin) {
                outRect.bottom = (int) view.getResources().getDimension(R.dimen.activity_vertical_margin_last_item);
            }
        } else {
            // In section type 0, a row gets spacing only when both it and the next row have view
            // type 0 or 1; for view types [0, 1, 2], position 0 gets spacing, position 1 gets none
            // and position 2, the last row, gets the margin.
            if (adapter.getSectionType() == 0) {
                if (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 1) {
                    if (position + 1 < count && (adapter.getItemViewType(position + 1) == 0 || adapter.getItemViewType(position + 1) == 1)) {
                        outRect.bottom = spacing;
                    }
                }
            } else {
                // In every other section type, each row except the last gets the same spacing.
                outRect.bottom = spacing;
            }
        }
    }
}
