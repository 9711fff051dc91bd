/*
 * Routes clicks and long clicks on a holder's root view to optional listeners, passing the
 * holder's current item. The constructor registers one inner ClickHandler for both events. The
 * handler reads the listener fields on each event, so listeners can be set or replaced after
 * construction.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;

/**
 * BaseViewHolder implementation that allows click and long click listeners
 */
public abstract class ClickableViewHolder<Data> extends BaseViewHolder<Data> {
    private ClickHandler clickHandler = new ClickHandler();
    private ItemListener<Data> clickListener;
    private ItemListener<Data> longClickListener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        getItemView().setOnClickListener(clickHandler);
        getItemView().setOnLongClickListener(clickHandler);
    }

    public void setClickListener(ItemListener<Data> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemListener<Data> longClickListener) {
        this.longClickListener = longClickListener;
    }

    private class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(View v) {
            // With no click listener the click is ignored; getItem may still be null if nothing
            // has been bound.
            if(clickListener != null)
                clickListener.onItemEvent(v, getItem());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true only when a listener ran leaves the long press unconsumed when none
            // is set.
            if(longClickListener != null) {
                longClickListener.onItemEvent(v, getItem());
                return true;
            } else {
                return false;
            }
        }
    }
}
