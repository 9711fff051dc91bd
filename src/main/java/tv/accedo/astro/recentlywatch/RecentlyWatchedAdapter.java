/*
 * Adapts the progress listing adapter to recently watched rows by choosing each row's option menu
 * from its view type. Every menu pairs one play action with removal from recently watched. The
 * menus are static arrays that are returned as they are, not copied.
 */
package tv.accedo.astro.recentlywatch;

import java.util.List;

import tv.accedo.astro.common.decoration.OnItemDeselectedListener;
import tv.accedo.astro.common.decoration.OnItemSelectedListener;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.tablisting.ProgressListingAdapter;

public class RecentlyWatchedAdapter extends ProgressListingAdapter {
    /**
     * Each call returns the same array instance, so changing an element would change the menu for
     * every row of that kind.
     */
    private static final OptionMenuItem[] watchLatestOptions = {OptionMenuItem.WATCH_LATEST, OptionMenuItem.REMOVE_FROM_RECENTLY_WATCHED};
    private static final OptionMenuItem[] playEpisodeOptions = {OptionMenuItem.PLAY_EPISODE, OptionMenuItem.REMOVE_FROM_RECENTLY_WATCHED};
    private static final OptionMenuItem[] watchMovieOptions = {OptionMenuItem.WATCH_MOVIE, OptionMenuItem.REMOVE_FROM_RECENTLY_WATCHED};
    public RecentlyWatchedAdapter(LocalizedStringProvider provider,
                                  OnProgramItemListener onProgramItemListener,
                                  OnItemSelectedListener<BaseProgram> onItemSelectedListener,
                                  OnItemDeselectedListener<BaseProgram> onItemDeselectedListener,
                                  List<BaseProgram> items) {
        super(provider, onProgramItemListener, onItemSelectedListener, onItemDeselectedListener, items);
    }



    @Override
    protected OptionMenuItem[] selectInternal(int viewType) {
        // View type 1 gives the watch-latest menu and 2 gives the play-episode menu. Any other
        // value, e.g. 0 or 3, gives the watch-movie menu.
        switch (viewType) {
            case 1:
                return watchLatestOptions;
            case 2:
                return playEpisodeOptions;
            default:
                return watchMovieOptions;
        }
    }
}
