/*
 * Wraps an AbstractHeaderView as a view holder for a BaseProgram and passes program, progress and
 * network events on to it. The constructor captures the activity, localization, both episodes,
 * section, feed client and expanded flag. onProgramLoaded later hands all of them, together with
 * the loaded program, to the header's configure, so the header is filled only once a program
 * arrives.
 */
package tv.accedo.astro.common.view.header;

import android.app.Activity;

import tv.accedo.astro.common.decoration.BaseViewHolder;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * The holder's item is the program, and its view is the header it controls.
 */
public class HeaderLoader extends BaseViewHolder<BaseProgram> {

    private AbstractHeaderView header;
    private Activity activity;
    private LocalizedStringProvider localization;
    private Episode latestEpisode;
    private Episode firstEpisode;
    private String section;
    private FeedQueryService apiClient;
    private boolean expanded;

    /**
     * The header goes to the base holder as its view and is also kept here. The other arguments
     * are stored unchanged and used only when onProgramLoaded runs.
     */
    public HeaderLoader(AbstractHeaderView header, Activity activity, LocalizedStringProvider localization, Episode latestEpisode, Episode firstEpisode, String section, FeedQueryService apiClient, boolean expanded) {
        super(header);
        this.header = header;
        this.activity = activity;
        this.localization = localization;
        this.latestEpisode = latestEpisode;
        this.firstEpisode = firstEpisode;
        this.section = section;
        this.apiClient = apiClient;
        this.expanded = expanded;
    }

    public AbstractHeaderView getHeader(){
        return this.header;
    }

    public void onProgramLoaded(BaseProgram baseProgram){
        // The holder keeps the program first, then the header is configured with the stored
        // episodes, section and client.
        setItem(baseProgram);
        header.configure(activity, baseProgram, localization, latestEpisode, firstEpisode, section, apiClient, expanded);
    }

    /**
     * The raw position is passed through, and the header converts it into a fraction itself.
     */
    public void updateVideoProgress(int position)
    {
        header.setVideoProgress(position);
    }

    public void onNetworkEvent(UserListItemService userListItemService, String id) {
        header.loadVideoProgress(userListItemService, id);
    }
}
