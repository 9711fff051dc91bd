package tv.accedo.astro.programslisting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class GeneralProgramsListingAdapter extends ProgramsListingAdapter {
    /**
     * Creates a new program adapter.
     *
     * @param service  the string service to decorate items accordingly
     * @param listener the listener to all click events from the items
     */
    public GeneralProgramsListingAdapter(LocalizedStringProvider service, OnProgramItemListener listener) {
        super(service, listener);
    }


    /**
     * The layout follows the adapter's band type, this.viewType. The menu follows the per-item
     * viewType argument.
     */
    @Override
    protected BaseProgramListingItemHolder createItemHolder(ViewGroup parent, int viewType, OnProgramItemListener listener, OptionMenuItem[] menuItems, LocalizedStringProvider service, int configLimit) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Band type 102 uses the suggestion layout
        if (this.viewType == 102) {
            view = layoutInflater.inflate(R.layout.band_item_general_suggestion, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.program_item, parent, false);
        }
        return new ProgramListingItemHolder(view, listener, selectInternal(viewType), service, configLimit);
    }
}
