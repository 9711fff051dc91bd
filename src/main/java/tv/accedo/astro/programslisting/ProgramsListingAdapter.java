/*
 * Supplies rows for a list of programs plus one extra row after them. Normal listings end with a
 * footer that is a progress row while loading and an empty spacer otherwise. Band type 102 caps
 * the programs at maxItems and ends with a "show all" row. getItemViewType, getItemCount,
 * onCreateItem and onBindItem must agree on the codes: 0, 1 and 2 for movie, series and episode
 * cards, 100 progress, 101 spacer, 102 band card, 103 show all.
 */
package tv.accedo.astro.programslisting;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Space;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.decoration.ItemViewHolder;
import tv.accedo.astro.common.decoration.NoClickViewHolder;
import tv.accedo.astro.common.decoration.ProgressViewHolder;
import tv.accedo.astro.common.decoration.SelectionAdapter;
import tv.accedo.astro.common.decoration.ShowAllViewHolder;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * List adapter for {@link BaseProgram}s.
 */
public abstract class ProgramsListingAdapter extends SelectionAdapter<ItemViewHolder<BaseProgram>, BaseProgram> {

    /**
     * Null until setPrograms is first called; getProgramCount treats null as zero.
     */
    private List<BaseProgram> programs;

    private OnProgramItemListener listener;
    /**
     * -1 until setBandConfig is called; only the value 102 changes the row layout here.
     */
    protected int viewType = -1;
    private boolean loading;
    protected int maxItems;
    private int showAllCount;
    private BaseFragment fragment;
    private LocalizedStringProvider service;

    /**
     * Read from AppConfig once at construction and handed to every card holder.
     */
    private int configLimit;


    @Override
    protected BaseProgram getItemData(int position) {
        return getProgram(position);
    }

    /**
     * Creates a new program adapter.
     *
     * @param service the string service to decorate items accordingly
     * @param listener the listener to all click events from the items
     */
    public ProgramsListingAdapter(LocalizedStringProvider service, OnProgramItemListener listener) {
        this.service = service;
        configLimit = AppConfig.getInstance().getNewTagExpire();
        this.listener = listener;
        clearSelection();
    }

    /**
     * Stores the values only and triggers no refresh of the list.
     */
    public void setBandConfig(int viewType, int maxItems, int showAllCount, BaseFragment fragment) {
        this.viewType = viewType;
        this.maxItems = maxItems;
        this.showAllCount = showAllCount;
        this.fragment = fragment;
    }

    /**
     * Example: with three programs and viewType -1, getItemCount is 4; positions 0 to 2 map from
     * the program type, and position 3 returns 100 while loading and 101 otherwise. In band 102
     * with maxItems 5 and eight programs, the count is 6 and position 5 returns 103.
     */
    @Override
    public int getItemViewType(int position) {
        // Band type 102 ends with a "show all" item (103)
        if (viewType == 102) {
            if (position == getItemCount() - 1) {
                return 103;
            } else {
                return viewType;
            }
        } else {
            // Program types other than the three listed fall through to 0 and get the movie menu.
            if (position < getItemCount() - 1) {
                switch (programs.get(position).getProgramType()) {
                    case MOVIE:
                        return 0;
                    case SERIES:
                        return 1;
                    case EPISODE:
                        return 2;
                }
            } else {
                // 100: progress indicator, 101: empty spacer
                return loading ? 100 : 101;
            }
        }

        return 0;
    }

    /**
     * Series cards get the latest-episode actions and episodes get the episode menu. Movies, band
     * cards and any other type get the movie menu.
     */
    protected OptionMenuItem[] selectInternal(int viewType) {
        switch (viewType) {
            case 1:
                return ProgramActions.getLatestEpisodeMenu();
            case 2:
                return ProgramActions.getEpisodeMenu();
            default:
                return ProgramActions.getMovieMenu();
        }
    }

    @Override
    protected ItemViewHolder<BaseProgram> onCreateItem(ViewGroup parent, int viewType) {
        // Footer types get fixed holders; every other type becomes a program card through the
        // subclass.
        if (viewType == 103) {
            return new ShowAllViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_show_all_item, parent, false), showAllCount, fragment);
        } else if (viewType == 100) {
            return new ProgressViewHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_item, parent, false));
        } else if (viewType == 101) {
            return new NoClickViewHolder<>(new Space(parent.getContext()));
        }
        return createItemHolder(parent, viewType, listener, selectInternal(viewType), service, configLimit);
    }

    /**
     * Sets if the progress indicator should be shown.
     */
    public void setLoading(boolean loading) {
        // Rebinds every row so the footer switches between progress and spacer.
        this.loading = loading;
        notifyDataSetChanged();
    }

    protected BaseProgram getProgram(int position) {
        return programs.get(position);
    }

    @Override
    protected void onBindItem(ItemViewHolder<BaseProgram> holder, int position) {
        // Only program rows receive a program. Spacer and progress rows stay unbound, and the
        // show-all row refreshes its text.
        if (getItemViewType(position) != 101 && getItemViewType(position) != 100 && getItemViewType(position) != 103) {
            holder.setItem(programs.get(position));
        } else if (getItemViewType(position) == 103) {
            ((ShowAllViewHolder)holder).updateText();
        }
    }

    @Override
    public int getItemCount() {
        if (viewType == 102) {
            // One extra row for the footer; band 102 shows at most maxItems programs. With no
            // programs the count is 1, the footer alone.
            return Math.min(getProgramCount(), maxItems) + 1;
        } else {
            return getProgramCount() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever data shifts.
        return position;
    }

    public int getProgramCount() {
        if (programs == null || programs.size() == 0) {
            return 0;
        } else {
            return programs.size();
        }
    }

    /**
     * Sets the programs for the adapter.
     *
     * @param programs the programs to show
     */
    public void setPrograms(List<? extends BaseProgram> programs) {
        // Copies the incoming list, so later edits to the caller's list do not show here; a null
        // argument throws.
        this.programs = new ArrayList<>(programs);
        notifyDataSetChanged();
    }

    public BaseProgram getProgramAt(int position) {
        return getProgram(position);
    }

    protected abstract BaseProgramListingItemHolder createItemHolder(ViewGroup parent, int viewType, OnProgramItemListener listener, OptionMenuItem[] selectInternal, LocalizedStringProvider service, int configLimit);
}
