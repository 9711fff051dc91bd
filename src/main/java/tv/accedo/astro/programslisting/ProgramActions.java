/*
 * Static helpers that choose menus and navigation targets for programs. Each menu builder returns
 * a new array on every call, and the adapter passes that array to each holder it creates. The open
 * methods pick a destination by device class: tablets open a details screen, and other devices go
 * to the player.
 */
package tv.accedo.astro.programslisting;

import android.app.Activity;
import android.view.View;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;

/**
 * Helper class for program actions.
 */
public class ProgramActions {

    /**
     * Series menu; its second entry is the one BaseProgramListingItemHolder loads for first or
     * greys out.
     */
    public static OptionMenuItem[] getLatestEpisodeMenu() {
        return new OptionMenuItem[]{
                OptionMenuItem.WATCH_LATEST_EPISODE,
                OptionMenuItem.ADD_LATEST_EPISODE_TO_PLAYLIST,
                OptionMenuItem.CREATE_PLAYLIST,
        };
    }

    /**
     * Used for movies and for any view type the adapter does not map to series or episodes.
     */
    public static OptionMenuItem[] getMovieMenu() {
        return new OptionMenuItem[]{
                OptionMenuItem.WATCH_MOVIE,
                OptionMenuItem.ADD_TO_PLAYLIST,
                OptionMenuItem.CREATE_PLAYLIST,
        };
    }

    public static OptionMenuItem[] getEpisodeMenu() {
        return new OptionMenuItem[]{
                OptionMenuItem.PLAY_EPISODE,
                OptionMenuItem.ADD_TO_PLAYLIST,
                OptionMenuItem.CREATE_PLAYLIST,
        };
    }

    /**
     * Only MOVIE opens movie details; every other type, episodes included, opens the show detail
     * page.
     */
    public static void openDetails(View view, BaseProgram program) {
        if (program.getProgramType() == AppConstants.ProgramType.MOVIE) {
            MovieDetailsActivity.start((Activity) view.getContext(), program, false);
        } else {
            ShowDetailPageActivity.launch((Activity) view.getContext(), program, false);
        }
    }

    /**
     * A null episodeId does nothing. On a tablet, episode details open with the id and uuid; on
     * other devices the player starts the series with the fixed ".mpd" string.
     */
    public static void playOrOpenEpisode(Activity activity, String episodeId, String episodeUuid, BaseProgram program) {
        if (episodeId != null) {
            if (ViewUtils.isTablet(activity.getResources())) {
                EpisodeDetailsActivity.start(activity, String.valueOf(episodeId), null, episodeUuid, null, false);
            } else {
                PlayerActivity.startSeries(activity, ".mpd", episodeId, program);
            }
        }
    }

    /**
     * The section name comes from the program type through GtmUtils and decides which tablet
     * screen opens.
     */
    public static void openProgram(Activity activity, BaseProgram program, BaseProgram parentProgram) {
        String section = GtmUtils.programTypeName(program);
        openProgramForSection(activity, program, section, parentProgram);
    }

    private static void openProgramForSection(Activity activity, BaseProgram program, String section, BaseProgram parentProgram) {
        // Programs with a null or empty media list are ignored entirely.
        if (program.getMedias() != null && program.getMedias().size() > 0) {

            // The registering flag is set true only when the current GTM screen is "Recently
            // Watched" and false otherwise, before any screen opens.
            String screen = GtmManager.getInstance().getScreenName();
            if (screen.equals("Recently Watched")) {
                AuthRepository.getInstance().setRegistering(true);
            } else {
                AuthRepository.getInstance().setRegistering(false);
            }

            // On tablets, "Movies" opens movie details. "TV Shows" opens the parent show when one
            // is given, and otherwise episode details from the program id and guid. Any other
            // section opens nothing. Non-tablets always start the player.
            if (ViewUtils.isTablet(activity.getResources())) {
                if (section.equals("Movies")) {
                    MovieDetailsActivity.start(activity, program, true);
                } else if (section.equals("TV Shows")) {
                    if (parentProgram != null) {
                        ShowDetailPageActivity.launch(activity, parentProgram, true);
                    } else {
                        EpisodeDetailsActivity.start(activity, String.valueOf(program.getId()), null, String.valueOf(program.getGuid()), null, true);
                    }
                }
            } else {
                PlayerActivity.startProgramPlayer(activity, program, false);

            }
        }

    }
}
