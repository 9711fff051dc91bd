/*
 * Keeps a list of selected adapter positions and marks each bound holder as selected or not, while
 * acting as the select and deselect listener of every holder it creates. A holder click calls back
 * into select or deselect, which update the list and redraw all rows with notifyDataSetChanged.
 * The listener set on the adapter hears about a select at once from selectItem, but for a click
 * only when the last selected position is bound next. Single selection is the default, and
 * position 0 starts out selected.
 */
package tv.accedo.astro.common.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class
            SelectionAdapter<T extends ItemViewHolder<Data>, Data> extends RecyclerView.Adapter implements OnItemDeselectedListener<Data>, OnItemSelectedListener<Data> {
    /**
     * The last element is the most recent selection read by getLastSelected; positions stay unique
     * because select removes a position before adding it.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    private OnItemSelectedListener<Data> selectListener;
    private OnItemDeselectedListener<Data> deselectListener;
    /**
     * Starts true, so the first bind of the preselected position 0 notifies the select listener
     * once, if one is set by then.
     */
    private boolean pendingAutoSelect = true;
    private boolean singleSelect = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((T) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectableViewHolder(parent, viewType);
    }

    public SelectionAdapter() {
        // singleSelect is always true here, since setSingleSelect cannot run before the
        // constructor, so position 0 is always preselected until clearSelection or a new select.
        if(singleSelect) {
            selectedPositions.add(0);
        }
    }

    public void setSingleSelect(boolean value) {
        singleSelect = value;
    }


    /**
     * Creates a holder and registers this adapter as its select and deselect listener
     */
    public final T createSelectableViewHolder(ViewGroup parent, int viewType) {
        T holder = onCreateItem(parent, viewType);
        holder.setSelectListener(this);
        holder.setDeselectListener(this);
        return holder;
    }

    protected abstract T onCreateItem(ViewGroup parent, int viewType);

    protected abstract void onBindItem(T holder, int position);

    public void setSelectListener(OnItemSelectedListener<Data> selectListener) {
        this.selectListener = selectListener;
    }

    public void setDeselectListener(OnItemDeselectedListener<Data> deselectListener) {
        this.deselectListener = deselectListener;
    }

    protected abstract Data getItemData(int position);

    /**
     * Marks the position as selected
     *
     * @param position
     * @param autoSelect whether the select listener is notified when the position is bound next
     */
    protected void select(int position, boolean autoSelect) {
        // In single-select mode the list is emptied first, so it ends up holding only the new
        // position.
        if (singleSelect)
            selectedPositions.clear();

        // The Integer cast picks remove(Object), which removes the value; remove(int) would remove
        // whatever sits at that index.
        selectedPositions.remove((Integer)position);
        selectedPositions.add(position);
        pendingAutoSelect = autoSelect;
        // The full redraw rebinds every visible holder, so bindViewHolder refreshes each selected
        // flag.
        notifyDataSetChanged();
    }

    /**
     * Select the item in the specified position and notify the select listener
     *
     * @param position
     */
    public void selectItem(int position) {
        // Make sure to be inside limits
        if (position < getItemCount()) {
            // autoSelect is false because the listener is notified directly below; a true value
            // would notify it a second time on the next bind.
            select(position, false);

            if (selectListener != null) {
                selectListener.onItemSelected(this, position, getItemData(position));
            }
        }

    }

    public void clearSelection() {
        // No redraw is requested, so bound holders keep their selected flags until the next
        // rebind.
        selectedPositions.clear();
    }

    private void selectInternal(int position) {
        // Reached from holder clicks, where autoSelect is true: the select listener is told when
        // this position is next bound after the redraw.
        select(position, true);
    }

    /**
     * Deselect the position when multiple selection is enabled
     *
     * @param position
     */
    protected void deselect(int position) {
        // In single-select mode nothing happens, so clicking the selected row keeps it selected.
        if (!singleSelect) {
            selectedPositions.remove((Integer)position);
            notifyDataSetChanged();

            if (deselectListener != null) {
                deselectListener.onItemDeselected(this, position, getItemData(position));
            }
        }
    }

    private int getLastSelected() {
        // Returns -1 when nothing is selected, which never equals a bound position.
        return selectedPositions.size() > 0 ? selectedPositions.get(selectedPositions.size()-1) : -1;
    }

    public final void bindViewHolder(T holder, int position) {
        if(selectedPositions.contains(position)) {
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }

        // onBindItem runs before the listener check so that holder.getItem() returns the item just
        // bound, provided onBindItem stores it.
        onBindItem(holder, position);

        if (selectListener != null) {
            // Example: a click on position 3 in single mode calls select(3, true), giving [3] and
            // a pending flag; the redraw then binds position 3, which clears the flag and notifies
            // the listener exactly once.
            if (position == getLastSelected() && pendingAutoSelect) {
                pendingAutoSelect = false;
                selectListener.onItemSelected(this, position, holder.getItem());
            }
        }
    }

    @Override
    public void onItemSelected(SelectionAdapter<?, Data> adapter, int position, Data data) {
        // Only the position is used; the holder passes null as the adapter, and the data is looked
        // up again at bind time.
        selectInternal(position);
    }

    @Override
    public void onItemDeselected(SelectionAdapter<?, Data> adapter, int position, Data data) {
        deselect(position);
    }
}
