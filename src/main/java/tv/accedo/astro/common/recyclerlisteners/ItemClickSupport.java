/*
 * Gives a RecyclerView item click and long-click callbacks by setting handlers on each child view
 * as it is attached to the window. attach returns the instance stored in the view's tag under
 * R.id.item_click_support, creating it only when the tag is empty. The handlers look up the
 * child's holder and pass its adapter position along with the view.
 */
package tv.accedo.astro.common.recyclerlisteners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tribe.mytribe.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION while adapter updates are
                // pending, and it is passed on unfiltered.
                clickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(longClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // The listener's result decides whether the long press is consumed.
                return longClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };


    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if(support == null) {
            support = new ItemClickSupport(recyclerView);
        }

        return support;
    }


    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Handlers are set only at attach time, so a listener set after children are on screen
            // reaches those children once they are attached again.
            if(clickListener != null) {
                view.setOnClickListener(clickHandler);
            }

            if(longClickListener != null) {
                view.setOnLongClickListener(longClickHandler);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };


    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is stored before the attach listener is added, so a later attach call finds this
        // instance instead of registering a second listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public ItemClickSupport setClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public static interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public static interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}
