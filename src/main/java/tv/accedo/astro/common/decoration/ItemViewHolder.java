/*
 * A clickable holder that turns each root-view click into a select or deselect notification,
 * chosen by its selected flag, and then may forward the click to a separate item click listener.
 * The clickable flag gates both notifications, and its inverse gates the forwarding.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;

public class ItemViewHolder<Data> extends ClickableViewHolder<Data> {
    private OnItemSelectedListener<Data> selectListener;
    private OnItemDeselectedListener<Data> deselectListener;
    protected ItemListener<Data> itemClickListener;
    protected boolean selected = false;
    protected boolean clickable = true;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Field initializers run once super() returns, so itemListener is already assigned here;
        // calling super.setClickListener bypasses the override below, which later callers reach
        // instead.
        super.setClickListener(itemListener);
    }

    public void setSelectListener(OnItemSelectedListener<Data> selectListener) {
        this.selectListener = selectListener;
    }

    public void setDeselectListener(OnItemDeselectedListener<Data> deselectListener) {
        this.deselectListener = deselectListener;
    }

    @Override
    public void setClickListener(ItemListener<Data> listener) {
        // Only replaces the listener that dispatchClick forwards to; the select and deselect
        // routing installed by the constructor stays in place.
        this.itemClickListener = listener;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns true only while clickable is false, so with the default state dispatchClick forwards
     * nothing; ToggleViewHolder widens this.
     */
    protected boolean shouldDispatchClick() {
        return !clickable;
    }

    public void setClickable(boolean clickable){
        this.clickable = clickable;
    }

    protected void dispatchClick(Data params){
        if (shouldDispatchClick() && itemClickListener != null)
            itemClickListener.onItemEvent(getItemView(), params);
    }

    protected void notifySelect(Data data) {
        // Listeners receive null for the adapter argument and the layout position rather than the
        // adapter position.
        if (selectListener != null && clickable)
            selectListener.onItemSelected(null, getLayoutPosition(), data);
    }

    protected void notifyDeselect(Data data) {
        if (deselectListener != null && clickable)
            deselectListener.onItemDeselected(null, getLayoutPosition(), data);
    }

    private ItemListener<Data> itemListener = new ItemListener<Data>() {
        @Override
        public void onItemEvent(View view, Data data) {

            // The selected flag is not changed here; it only picks which notification goes out,
            // and it changes when setSelected is called, for example by
            // SelectionAdapter.bindViewHolder.
            if (!selected) {
                notifySelect(data);
            } else {
                notifyDeselect(data);
            }
            dispatchClick(data);
        }


    };
}
