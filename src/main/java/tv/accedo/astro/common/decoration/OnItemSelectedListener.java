package tv.accedo.astro.common.decoration;

/**
 * Interface to report an item being selected
 *
 * @param <T> Type of the item
 */
public interface OnItemSelectedListener<T> {
    /**
     * Called when a item is selected in a {@link SelectionAdapter}
     *
     * @param adapter  The adapter containing the item
     * @param position Position of the item
     * @param data     The item data
     */
    public void onItemSelected(SelectionAdapter<?, T> adapter, int position, T data);
}
