/*
 * Binds one band row of a list. The item view must itself be the band view, and setItem copies a
 * BandData's title, items and add-states flag into it, passing the title through CmsService's
 * getString first. BandData is a plain holder that callers build with one of two constructors. The
 * holder also keeps an int position that callers store with setPosition and read with
 * getBandPosition; setItem does not touch it.
 */
package tv.accedo.astro.common.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.decoration.BaseViewHolder;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.service.config.CmsService;

public abstract class BandViewHolder<BandListView extends AbstractBandView<Adapter, DataType>, Adapter extends RecyclerView.Adapter, DataType>
        extends BaseViewHolder<BandViewHolder.BandData<DataType>> {

    private BandListView bandView;

    public BandViewHolder(View view) {
        super(view);
        // The view passed in must be the band view; a view that is not an AbstractBandView fails
        // this cast with ClassCastException.
        this.bandView = (BandListView) view;
    }

    @Override
    public void setItem(BandData<DataType> bandData) {
        // A null BandData leaves the band view showing its previous title and items.
        if (bandData != null) {
            bandView.setTitle(CmsService.getInstance().getString(bandData.getTitle()));
            bandView.setData(bandData.getItems());
            bandView.setAddStatesFromChildren(bandData.getAddStates());
        }
    }

    public BandListView getBandView() {
        return bandView;
    }

    public RecyclerView getRecyclerView() {
        return bandView.getRecyclerView();
    }

    /**
     * Stays 0 until setPosition is called.
     */
    private int bandPosition;

    public int getBandPosition() {
        return bandPosition;
    }

    public void setPosition(int bandPosition) {
        this.bandPosition = bandPosition;
    }


    public static class BandData<DataType> {
        private String title;
        private List<DataType> items = new ArrayList<DataType>();
        private boolean addStates;
        private boolean highlighted = false;

        public BandData(boolean highlightTitle, String title, List<DataType> items) {
            this.title = title;
            this.items = items;
            // The three-argument form always sets addStates to false.
            this.addStates = false;
            this.highlighted = highlightTitle;
        }

        public BandData(boolean highlightTitle, String title, List<DataType> items, boolean addStates) {
            this.title = title;
            this.items = items;
            this.addStates = addStates;
            this.highlighted = highlightTitle;
        }

        public String getTitle() {
            return title;
        }

        public List<DataType> getItems() {
            return items;
        }

        public boolean getAddStates() { return this.addStates; }
    }
}
