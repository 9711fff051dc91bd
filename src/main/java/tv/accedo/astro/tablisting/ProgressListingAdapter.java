/*
 * Multi-select program list adapter that inflates progress_program_item rows. Selecting any item
 * turns progressVisible on and rebinds the list, so progress holders are locked and every row's
 * options are disabled until setProgressVisible(false) is called.
 */
package tv.accedo.astro.tablisting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.decoration.OnItemDeselectedListener;
import tv.accedo.astro.common.decoration.OnItemSelectedListener;
import tv.accedo.astro.common.decoration.SelectionAdapter;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.programslisting.BaseProgramListingItemHolder;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramsListingAdapter;
import tv.accedo.astro.programslisting.ProgressProgramListingItemHolder;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class ProgressListingAdapter extends ProgramsListingAdapter {
    private boolean progressVisible = false;

    public ProgressListingAdapter(LocalizedStringProvider stringProvider,
                                  OnProgramItemListener itemListener,
                                  OnItemSelectedListener<BaseProgram> onItemSelectedListener,
                                  OnItemDeselectedListener<BaseProgram> onItemDeselectedListener,
                                  List<BaseProgram> selectedPrograms) {
        super(stringProvider, itemListener);
        setSelectListener(onItemSelectedListener);
        setDeselectListener(onItemDeselectedListener);
        // Allows several programs to be selected at the same time.
        setSingleSelect(false);
    }

    @Override
    protected BaseProgramListingItemHolder createItemHolder(ViewGroup parent, int viewType, OnProgramItemListener itemListener, OptionMenuItem[] menuOptions, LocalizedStringProvider stringProvider, int restrictionCount) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_program_item, parent, false);
        return new ProgressProgramListingItemHolder(view, itemListener, selectInternal(viewType), stringProvider, restrictionCount);
    }

    @Override
    protected void onBindItem(ItemViewHolder<BaseProgram> holder, int position) {
        // The lock is set before the base binding and the options flag after it, so each row's
        // options end up as the inverse of progressVisible whatever the base bind did.
        if (holder instanceof ProgressProgramListingItemHolder) {
            ((ProgressProgramListingItemHolder) holder).setLocked(progressVisible);
        }
        super.onBindItem(holder, position);
        if (holder instanceof BaseProgramListingItemHolder) {
            ((BaseProgramListingItemHolder) holder).setOptionsEnabled(!progressVisible);
        }
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
        // notifyDataSetChanged rebinds every row, so onBindItem applies the new lock and options
        // state to the whole list.
        notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(SelectionAdapter<?, BaseProgram> adapter, int index, BaseProgram item) {
        // Passes this adapter rather than the incoming one, then switches the whole list into
        // progress mode on the first selection.
        super.onItemSelected(this, index, item);
        setProgressVisible(true);
    }
}
