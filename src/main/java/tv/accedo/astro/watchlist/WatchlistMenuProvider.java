/*
 * Supplies the option menus for watch-list rows. The base adapter asks selectInternal for a row's
 * menu, and each of the three fixed arrays pairs one play action with REMOVE_FROM_WATCHLIST, which
 * the watch-list screen handles itself.
 */
package tv.accedo.astro.watchlist;

import java.util.List;

import tv.accedo.astro.common.decoration.OnItemDeselectedListener;
import tv.accedo.astro.common.decoration.OnItemSelectedListener;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.tablisting.ProgressListingAdapter;

public class WatchlistMenuProvider extends ProgressListingAdapter {
    /**
     * These arrays are static, so every adapter instance returns the same array objects rather
     * than building new ones per row.
     */
    private static final OptionMenuItem[] watchLatestMenu = {
            OptionMenuItem.WATCH_LATEST,
            OptionMenuItem.REMOVE_FROM_WATCHLIST,
    };
    private static final OptionMenuItem[] playEpisodeMenu = {
            OptionMenuItem.PLAY_EPISODE,
            OptionMenuItem.REMOVE_FROM_WATCHLIST,
    };
    private static final OptionMenuItem[] watchMovieMenu = {
            OptionMenuItem.WATCH_MOVIE,
            OptionMenuItem.REMOVE_FROM_WATCHLIST,
    };

    public WatchlistMenuProvider(LocalizedStringProvider stringProvider, OnProgramItemListener menuListener, OnItemSelectedListener<BaseProgram> selectedListener, OnItemDeselectedListener<BaseProgram> deselectedListener, List<BaseProgram> programs) {
        super(stringProvider, menuListener, selectedListener, deselectedListener, programs);
    }

    /**
     * Maps the row value to a menu: 1 gives the watch-latest menu, 2 gives the play-episode menu,
     * and any other value, such as 0 or 3, falls through to the watch-movie menu.
     */
    @Override
    protected OptionMenuItem[] selectInternal(int row) {
        switch (row) {
            case 1:
                return watchLatestMenu;
            case 2:
                return playEpisodeMenu;
            default:
                return watchMovieMenu;
        }
    }
}
