/*
 * Computes per-item offsets so items in a grid or linear list are evenly spaced along both axes.
 * Offsets skip headerCount leading and footerCount trailing adapter items, and any view that
 * isSpecialView flags. The create methods read span count and orientation from the layout manager,
 * and a linear list is treated as a single span. Offsets are worked out as if the list were
 * vertical, then moved into left and right for horizontal lists.
 */
package tv.accedo.astro.common.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.accedo.astro.common.adapter.PlayListAdapter;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int mainSpacing;
    private int crossSpacing;
    private boolean includeEdge;
    private int headerCount;
    private int footerCount;
    private int orientation;

    public static SpacingItemDecoration create (GridLayoutManager layoutManager,
                                                int mainSpacing,
                                                int crossSpacing,
                                                boolean includeEdge) {
        return create(layoutManager, mainSpacing, crossSpacing, includeEdge, 0, 0);
    }

    public static SpacingItemDecoration create (GridLayoutManager layoutManager,
                                                int spacing,
                                                boolean includeEdge,
                                                int headerCount,
                                                int footerCount) {
        // One spacing value is used for both axes.
        return new SpacingItemDecoration(layoutManager.getSpanCount(), spacing, spacing, includeEdge, layoutManager.getOrientation(), headerCount, footerCount);
    }
    public static SpacingItemDecoration create (GridLayoutManager layoutManager,
                                                int mainSpacing,
                                                int crossSpacing,
                                                boolean includeEdge,
                                                int headerCount,
                                                int footerCount) {
        return new SpacingItemDecoration(layoutManager.getSpanCount(), mainSpacing, crossSpacing, includeEdge, layoutManager.getOrientation(), headerCount, footerCount);
    }

    public static SpacingItemDecoration create(
            LinearLayoutManager layoutManager,
            int spacing,
            boolean includeEdge) {
        return create(layoutManager, spacing, spacing, includeEdge, 0, 0);
    }

    public static SpacingItemDecoration create(LinearLayoutManager layoutManager,
                                               int mainSpacing,
                                               int crossSpacing,
                                               boolean includeEdge,
                                               int headerCount, int footerCount) {
        // A linear list is laid out as a grid of one span, so column is always 0.
        return new SpacingItemDecoration(1, mainSpacing, crossSpacing, includeEdge, layoutManager.getOrientation(), headerCount, footerCount);
    }




    private SpacingItemDecoration(int spanCount, int mainSpacing, int crossSpacing, boolean includeEdge, int orientation, int headerCount, int footerCount) {
        this.spanCount = spanCount;
        this.mainSpacing = mainSpacing;
        this.crossSpacing = crossSpacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Returning without writing outRect adds no spacing for this view.
        if(isSpecialView(view,parent)) {
            return;
        }

        // Counts from the first item after the headers, so the first list item is position 0.
        int position = parent.getChildAdapterPosition(view) - headerCount;

        // The column assumes every item takes one span; a negative position yields a negative
        // column, but the range check below returns before it is used.
        int column = position % spanCount;
        // Example: with 12 adapter items, 1 header and 1 footer, only positions 0 to 9 get
        // spacing.
        if(position < 0 || position >= parent.getAdapter().getItemCount() - footerCount - headerCount) {
            return;
        }

        int edge;
        int normal;

        // Together with the swap at the end, mainSpacing always becomes the vertical gap and
        // crossSpacing the horizontal gap, whatever the orientation.
        if(orientation == GridLayoutManager.VERTICAL) {
            edge = crossSpacing;
            normal = mainSpacing;
        } else {
            edge = mainSpacing;
            normal = crossSpacing;
        }

        int first;
        int last;
        int top;
        int bottom;


        if(includeEdge) {
            // Example with spanCount 3 and edge 30: columns get first/last 30/10, 20/20 and 10/30,
            // so every gap and both outer edges are 30. A column's last and the next column's
            // first always add up to edge, even under integer division, because both use the same
            // (column + 1) * edge / spanCount term.
            first = edge - column * edge / spanCount;
            last = (column + 1) * edge / spanCount;
            // With edges, the first row gets normal above it and every item gets normal below it.
            top = position < spanCount ? normal : 0;
            bottom = normal;

        } else {
            // Without edges, spanCount 3 and edge 30 give first/last 0/20, 10/10 and 20/0: the
            // inner gaps stay 30 and the outer sides get none.
            first = column * edge / spanCount;
            last = edge - (column + 1) * edge / spanCount;
            // Without edges, every row but the first gets normal above it and no item gets any
            // below it.
            top = position >= spanCount ? normal : 0;
            bottom = 0;
        }

        // In a horizontal list the along-scroll values go to left and right and the column values
        // to top and bottom.
        if(orientation == GridLayoutManager.HORIZONTAL) {
            outRect.left = top;
            outRect.right = bottom;
            outRect.top = first;
            outRect.bottom = last;
        } else {
            outRect.top = top;
            outRect.bottom = bottom;
            outRect.left = first;
            outRect.right = last;
        }

    }

    /**
     * Can be overridden to not apply spacing for a specific view
     * @return true if the view gets no spacing
     */
    public boolean isSpecialView(View v, RecyclerView parent) {
        // By default only PlayListAdapter.UserProfilesViewHolder rows are left without spacing.
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(v);

        if(viewHolder instanceof PlayListAdapter.UserProfilesViewHolder){
            return true;
        }else {
            return false;
        }
    }
}
