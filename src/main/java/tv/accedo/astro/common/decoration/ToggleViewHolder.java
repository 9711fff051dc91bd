/*
 * An ItemViewHolder whose toggled mode, on from the constructor, suppresses the select
 * notification from a plain click while still sending deselect when selected, and always forwards
 * the click to the item click listener. A long click then sends select if the item is not yet
 * selected, still subject to clickable. setToggled(false) removes the long-click listener and
 * restores ItemViewHolder's click behaviour.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;

public class ToggleViewHolder<Data> extends ItemViewHolder<Data> {
    private boolean toggled = false;
    private ItemListener<Data> toggleListener = new ItemListener<Data>() {
        @Override
        public void onItemEvent(View view, Data data) {
            if (!selected)
                notifySelectUnchecked(data);
        }
    };

    public ToggleViewHolder(View itemView) {
        super(itemView);
        setToggled(true);
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        setLongClickListener(toggled ? toggleListener : null);
    }

    @Override
    protected boolean shouldDispatchClick() {
        return toggled || !clickable;
    }

    @Override
    protected void notifySelect(Data data) {
        if (!toggled)
            super.notifySelect(data);
    }

    protected void notifySelectUnchecked(Data data) {
        super.notifySelect(data);
    }
}
