package tv.accedo.astro.common.decoration;

/**
 * Interface to report an item being deselected
 *
 * @param <T> Type of the item
 */
public interface OnItemDeselectedListener<T> {
    /**
     * Called when a item is deselected in a {@link SelectionAdapter}
     *
     * @param adapter  The adapter containing the item
     * @param position Position of the item
     * @param data     The item data
     */
    public void onItemDeselected(SelectionAdapter<?, T> adapter, int position, T data);
}
