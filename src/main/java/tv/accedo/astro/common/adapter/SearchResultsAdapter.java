/*
 * Builds the search results list in one of three shapes: a combined page of capped sections, each
 * after a header; one grouped section paged with a loading indicator; or, outside grouped mode, a
 * profile list. The section and mode are fixed at construction. getItemViewType, getItemCount and
 * the bind methods all work from position arithmetic over the section counts, so the lists must
 * not change size without the view being refreshed. Taps on rows, headers and menus go through the
 * listener fields to detail screens, the see-all dialog, or Rx actions that are cancelled on
 * detach.
 */
package tv.accedo.astro.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.List;

import javax.inject.Inject;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.channel.ChannelsActivity;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Movie;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.viewholder.ChannelViewHolder;
import tv.accedo.astro.common.viewholder.HeaderViewHolder;
import tv.accedo.astro.common.viewholder.PlaylistSearchViewHolder;
import tv.accedo.astro.common.viewholder.ProfileViewHolder;
import tv.accedo.astro.common.viewholder.SimpleViewHolder;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramActions;
import tv.accedo.astro.programslisting.ProgramListingItemHolder;
import tv.accedo.astro.search.SeeAllSearchResults;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types
    private static final int VIEW_TYPE_PROGRAM = 0;
    private static final int VIEW_TYPE_CHANNEL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_LOADING = 3;
    private static final int VIEW_TYPE_PROFILE = 4;
    private static final int VIEW_TYPE_PLAYLIST = 5;

    // Section types, also used as the "see all" section id of a header
    private static final int SECTION_ALL = 0;
    private static final int SECTION_TV_SHOWS = 1;
    private static final int SECTION_MOVIES = 2;
    private static final int SECTION_PLAYLISTS = 3;
    private static final int SECTION_CHANNELS = 4;

    private Fragment fragment;
    /**
     * One of the SECTION_ constants. SECTION_ALL selects the combined layout with headers.
     */
    private int sectionType;
    /**
     * Set by the caller while a further page is loading. getItemViewType then shows the last
     * position as the loading indicator.
     */
    private boolean loadingMore = false;
    private boolean groupedMode = false;
    /**
     * When set, category headers are hidden and the visible limit follows the movie list size
     * instead of the configuration.
     */
    private boolean hideCounts = false;
    @Inject
    public FeedService contentService;
    @Inject
    public UserListItemService userService;
    @Inject
    Context context;

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    private OptionMenuItem[] seriesMenuItems = ProgramActions.getLatestEpisodeMenu();
    private OptionMenuItem[] movieMenuItems = ProgramActions.getMovieMenu();
    /**
     * Holds subscriptions started from program menu actions. Clearing it on detach unsubscribes
     * them all.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private View.OnAttachStateChangeListener listDetachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            subscriptions.clear();
        }
    };
    /**
     * Program rows report menu selections and taps here. A tap tracks the view in both analytics
     * services before opening the detail screen.
     */
    private OnProgramItemListener programListener = new OnProgramItemListener() {

        @Override
        public void onMenuItemSelected(BaseProgram program, OptionMenuItem item) {
            // The menu item handles the click itself when it returns true. Otherwise it may yield
            // a subscription for a user list action, which is kept here so detach can cancel it.
            if (!item.onOptionMenuItemClicked(fragment.getActivity(), program)) {
                rx.Subscription subscription = item.getUserListItemActionSubscription(fragment.getView(), userService, contentService, program);

                if (subscription != null)
                    subscriptions.add(subscription);
            }
        }

        @Override
        public void onProgramClicked(View view, BaseProgram program) {
            GtmUtils.trackViewAsset(program);
            CleverTapEvents.trackProgramViewed(program);
            ProgramActions.openDetails(view, program);
        }

    };

    private LocalizedStringProvider localizer;

    private View.OnClickListener channelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            onChannelClicked(view);
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onCategoryClicked(view);
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onProfileClicked(view);
        }
    };

    private View.OnClickListener playlistClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onPlaylistClicked(view);
        }
    };


    /**
     * The maximum number of rows shown per section in the combined layout. It is computed only for
     * SECTION_ALL, so it stays 0 for single sections, whose counts do not use it.
     */
    private int visibleLimit;
    public ThePlatformList<Movie> movies;
    public ThePlatformList<Series> tvShows;
    public ThePlatformList<EntertainmentProgram> channels;
    public List<Profile> profiles;
    private List<PlayListItem> playlistItems;
    private int playlistTotalResults;
    private String query;
    private String searchTerm;
    /**
     * Taken from configuration and handed to every program row holder.
     */
    private int pageSize;


    public SearchResultsAdapter(Fragment fragment, int sectionType,
                                ThePlatformList<Movie> movies,
                                ThePlatformList<Series> tvShows,
                                ThePlatformList<EntertainmentProgram> channels,
                                List<Profile> profiles,
                                boolean groupedMode,
                                String query, String searchTerm, boolean hideCounts) {

        // Injection must run first, because the context field it fills is used below to build the
        // LanguageManager.
        BaseApplication.getInstance().getAppComponent().inject(this);
        this.fragment = fragment;
        this.sectionType = sectionType;
        this.groupedMode = groupedMode;
        this.hideCounts = hideCounts;
        this.movies = movies;
        this.tvShows = tvShows;
        this.channels = channels;
        this.profiles = profiles;
        this.query = query;
        this.searchTerm = searchTerm;

        if (sectionType == SECTION_ALL) {
            computeVisibleLimit();
        }
        pageSize = AppConfig.getInstance().getNewTagExpire();

        LanguageManager languageManager = new LanguageManager(context);
        localizer = new LocalizedStringProvider(languageManager.getLanguageOption().getCode());

    }

    /**
     * Playlists arrive separately from the constructor's lists. totalResults feeds the playlist
     * header, and 0 makes it fall back to the list size. The view is not notified.
     */
    public void setPlaylist(List<PlayListItem> playlistItems, int totalResults) {
        this.playlistItems = playlistItems;
        this.playlistTotalResults = totalResults;
    }

    /**
     * With hideCounts, every loaded movie is shown. Otherwise the configured value is used,
     * falling back to 2 when it is missing, empty or 0. A non-numeric value makes Integer.valueOf
     * throw.
     */
    private void computeVisibleLimit() {
        if (hideCounts && movies.getEntries() != null) {
            visibleLimit = movies.getEntries().size();
        } else {
            String searchLimit = AppConfig.getInstance().getSearchResultAllSections();
            if (searchLimit == null || searchLimit.isEmpty() || Integer.valueOf(searchLimit) == 0) {
                visibleLimit = 2;
            } else {
                visibleLimit = Integer.valueOf(searchLimit);
            }
        }
    }

    public int getSectionType() {
        return sectionType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The detach listener clears the subscriptions if the list view leaves the window while
        // still attached to this adapter.
        recyclerView.addOnAttachStateChangeListener(listDetachListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(listDetachListener);
        // Subscriptions are also cleared here, because the line above removes the window listener
        // that would otherwise do it.
        subscriptions.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a fragment there is no inflater, so no holder is created.
        if (fragment == null) {
            return null;
        }

        switch (viewType) {
            case VIEW_TYPE_PROGRAM:
                return new ProgramListingItemHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.program_item, parent, false), programListener, null, localizer,pageSize);
            case VIEW_TYPE_CHANNEL:
                // Channel, header and loading rows are inflated without a parent, so the layout
                // parameters of their XML root are not applied.
                return new ChannelViewHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.search_result_channel, null), channelClickListener);
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.search_result_catagory_header, null), categoryClickListener);
            case VIEW_TYPE_LOADING:
                return new SimpleViewHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.search_result_loading_indicator, null));
            case VIEW_TYPE_PROFILE:
                return new ProfileViewHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.search_result_profile, parent, false), profileClickListener);
            case VIEW_TYPE_PLAYLIST:
                return new PlaylistSearchViewHolder(fragment.getActivity().getLayoutInflater().inflate(R.layout.search_result_playlist, parent, false), playlistClickListener);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // In grouped single sections, the row type follows the section. Outside grouped mode, any
        // section other than SECTION_ALL lists profiles.
        if (groupedMode) {
            switch (sectionType) {
                case SECTION_ALL:
                    return resolveViewType(position);
                case SECTION_TV_SHOWS:
                case SECTION_MOVIES:
                    // While loadingMore is set, the last entry's position shows the loading
                    // indicator instead of that entry.
                    if (position == getItemCount() - 1) {
                        return loadingMore ? VIEW_TYPE_LOADING : VIEW_TYPE_PROGRAM;
                    }
                    return VIEW_TYPE_PROGRAM;
                case SECTION_PLAYLISTS:
                    if (position == getItemCount() - 1) {
                        return loadingMore ? VIEW_TYPE_LOADING : VIEW_TYPE_PLAYLIST;
                    }
                    return VIEW_TYPE_PLAYLIST;
                case SECTION_CHANNELS:
                    if (position == getItemCount() - 1) {
                        return loadingMore ? VIEW_TYPE_LOADING : VIEW_TYPE_CHANNEL;
                    }
                    return VIEW_TYPE_CHANNEL;
            }
        } else {
            if (sectionType == SECTION_ALL) {
                return resolveViewType(position);
            } else {
                if (position == getItemCount() - 1) {
                    return loadingMore ? VIEW_TYPE_LOADING : VIEW_TYPE_PROFILE;
                }
                return VIEW_TYPE_PROFILE;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so each cast matches the holder created for
        // that type. Loading rows need no binding.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                bindCategoryHeader((SimpleViewHolder) holder, position);
                break;
            case VIEW_TYPE_PROGRAM:
                bindProgram((ProgramListingItemHolder) holder, position);
                break;
            case VIEW_TYPE_LOADING:
                break;
            case VIEW_TYPE_CHANNEL:
                bindChannel((ChannelViewHolder) holder, position);
                break;
            case VIEW_TYPE_PROFILE:
                bindProfile((ProfileViewHolder) holder, position);
                break;
            case VIEW_TYPE_PLAYLIST:
                bindPlaylistSearch((PlaylistSearchViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Single sections count raw entries with no header. The combined layout sums the capped
        // section counts, each of which includes its header.
        if (groupedMode) {
            switch (sectionType) {
                case SECTION_ALL:
                    return getTvShowCount() + getMovieCount() + getChannelCount() + getPlaylistCount();
                case SECTION_MOVIES:
                    return movies.getEntries().size();
                case SECTION_TV_SHOWS:
                    return tvShows.getEntries().size();
                case SECTION_PLAYLISTS:
                    // playlistItems must have been set through setPlaylist before a grouped
                    // playlist section is counted.
                    return playlistItems.size();
                case SECTION_CHANNELS:
                    return channels.getEntries().size();
            }
        } else {
            if (sectionType == SECTION_ALL) {
                return getTvShowCount() + getMovieCount() + getChannelCount() + getPlaylistCount();
            } else {
                return profiles.size();
            }
        }
        return 0;
    }

    private int resolveViewType(int position) {
        // Headers sit at the start of each section, in the order TV shows, movies, playlists,
        // channels. With 5 TV shows, 1 movie, 4 playlists, 3 channels and a limit of 2, the
        // section counts are 3, 2, 3 and 3. That puts headers at 0, 3, 5 and 8, programs at 1, 2
        // and 4, playlists at 6 and 7, and channels at 9 and 10, for 11 rows. An empty section
        // counts 0, so its header position falls onto the next section's header.
        if (position == 0 || position == getTvShowCount() || position == getTvShowCount() + getMovieCount() || position == getPlaylistCount() + getTvShowCount() + getMovieCount()) {
            return VIEW_TYPE_HEADER;
        } else if (position < getTvShowCount() + getMovieCount()) {
            return VIEW_TYPE_PROGRAM;
        } else if (position < getPlaylistCount() + getTvShowCount() + getMovieCount()) {
            return VIEW_TYPE_PLAYLIST;
        } else {
            return VIEW_TYPE_CHANNEL;
        }
    }

    private int getPlaylistCount() {
        // Each section counts one header plus at most visibleLimit entries, or 0 when it has
        // nothing, so an empty section vanishes along with its header.
        return playlistItems == null || playlistItems.isEmpty() ? 0 : 1 + Math.min(playlistItems.size(), visibleLimit);
    }

    private int getTvShowCount() {
        return tvShows == null || tvShows.getEntries().isEmpty() ? 0 : 1 + Math.min(tvShows.getEntries().size(), visibleLimit);
    }

    private int getMovieCount() {
        return movies == null || movies.getEntries().isEmpty() ? 0 : 1 + Math.min(movies.getEntries().size(), visibleLimit);
    }

    private int getChannelCount() {
        return channels == null || channels.getEntries().isEmpty() ? 0 : 1 + Math.min(channels.getEntries().size(), visibleLimit);
    }

    /**
     * The header's section is found by comparing the position with the running section totals. The
     * section id and total are stored as view tags for onCategoryClicked.
     */
    private void bindCategoryHeader(SimpleViewHolder holder, int position) {
        String title = "";
        int childType = 0;
        int totalCount = 0;
        if (position < getTvShowCount()) {
            childType = SECTION_TV_SHOWS;
            totalCount = tvShows.getTotalResults();
            title = formatSectionTitle(R.string.page_tvshows, totalCount);
        } else if (position < getTvShowCount() + getMovieCount()) {
            childType = SECTION_MOVIES;
            totalCount = movies.getTotalResults();
            title = formatSectionTitle(R.string.page_movies, totalCount);
        } else if (position < getPlaylistCount() + getTvShowCount() + getMovieCount()) {
            childType = SECTION_PLAYLISTS;
            // A total of 0 from setPlaylist falls back to the number of loaded playlists.
            totalCount = playlistTotalResults == 0 ? playlistItems.size() : playlistTotalResults;
            title = formatSectionTitle(R.string.txtPlaylistSectionTitle, totalCount);
        } else if (position < getItemCount()) {
            childType = SECTION_CHANNELS;
            totalCount = channels.getTotalResults();
            title = formatSectionTitle(R.string.page_channel, totalCount);
        }

        if (hideCounts) {
            ((HeaderViewHolder) holder).view.setVisibility(View.GONE);
        }
        ((HeaderViewHolder) holder).seeAllView.setTag(childType);
        ((HeaderViewHolder) holder).seeAllView.setTag(R.id.categoryCount, totalCount);
        ((HeaderViewHolder) holder).countView.setTag(childType);
        ((HeaderViewHolder) holder).countView.setTag(R.id.categoryCount, totalCount);
        ((HeaderViewHolder) holder).countView.setText(title);
    }

    private void bindProgram(ProgramListingItemHolder holder, int position) {
        BaseProgram baseProgram = null;

        if (sectionType == SECTION_ALL) {
            if (position < getTvShowCount()) {
                // Subtracting 1 skips the TV header, so position 1 maps to entry 0. Movies also
                // skip the TV section, so in the example above position 4 maps to movie 0.
                baseProgram = tvShows.getEntries().get(position - 1);
            } else if (position < (getTvShowCount() + getMovieCount())) {
                baseProgram = movies.getEntries().get(position - getTvShowCount() - 1);
            }
        } else {
            if (sectionType == SECTION_TV_SHOWS) {
                baseProgram = tvShows.getEntries().get(position);
            } else if (sectionType == SECTION_MOVIES) {
                baseProgram = movies.getEntries().get(position);
            }
        }

        if (baseProgram != null) {
            // Movies get the movie menu, and every other program type gets the latest-episode
            // menu.
            holder.setMenuItems(baseProgram.getProgramType() == AppConstants.ProgramType.MOVIE ? movieMenuItems : seriesMenuItems);
            holder.setItem(baseProgram);
        }
    }

    private void bindChannel(ChannelViewHolder holder, int position) {
        if (sectionType == SECTION_ALL) {
            // Removes the channel header and the three earlier sections. In the example above,
            // position 9 gives 9 - 1 - 2 - 3 - 3 = 0.
            position = position - 1;
            position = position - getMovieCount() - getTvShowCount() - getPlaylistCount();
        }
        holder.setProgram(channels.getEntries().get(position));
    }

    private void bindProfile(ProfileViewHolder holder, int position) {
        // Profile rows map positions directly onto the profile list, which has no header.
        holder.bindProfile(profiles.get(position));
    }

    private void bindPlaylistSearch(PlaylistSearchViewHolder holder, int position) {
        if (sectionType == SECTION_ALL) {
            // Removes the playlist header and the TV and movie sections. In the example above,
            // position 6 gives 6 - 1 - 2 - 3 = 0.
            position = position - 1;
            position = position - getMovieCount() - getTvShowCount();
        }
        // The videos label is translated again for each bound row.
        String videoLabel = localizer.translate(fragment.getResources().getString(R.string.txtVideos));
        if (position < playlistItems.size()) {
            holder.bindItem(playlistItems.get(position), videoLabel);
        } else {
            holder.bindItem(playlistItems.get(position - 1), videoLabel);
        }
    }

    private String formatSectionTitle(int resource, int count) {
        // A count of 12 with a limit of 2 gives a suffix of (2 of 12). A count at or under the
        // limit repeats itself, as in (1 of 1).
        String suffix = " (" + Math.min(count, visibleLimit) + " of " + count + ")";
        return localizer.translate(fragment.getResources().getString(resource)) + suffix;
    }


    private void onChannelClicked(View view) {
        // A view without a station tag shows a message. Otherwise the channel screen opens with
        // that station preselected, and the view is tracked.
        ChannelStation channelStation = (ChannelStation) view.getTag();
        if (channelStation != null) {
            Intent intent = new Intent(fragment.getActivity(), ChannelsActivity.class);
            intent.putExtra("selected_channel_id", channelStation.getId());
            fragment.getActivity().startActivity(intent);
            GtmEvent.builder().userAction().eventAction("View Asset").eventLabel(channelStation.getProgramTitle()).assetId(channelStation.getId()).assetType("Channels").assetCategory("linear").contentType("Video").assetGenre(channelStation.getDisplayGenre()).assetName(channelStation.getProgramTitle()).assetLanguage(channelStation.getLanguage()).send();
            CleverTapEvents.trackProgramViewedDetails(channelStation.getProgramTitle(), "", channelStation.getDisplayGenre(), "linear", "Channels", channelStation.getLanguage());
        } else {
            MessageUtils.showSnackbar("Unknown station");
        }
    }

    private void onProfileClicked(View view) {
        Profile profile = (Profile) view.getTag();
        // Rows without a tagged profile ignore the tap.
        if (profile == null)
            return;

        GtmEvent.builder().userAction().eventAction("View Asset").eventLabel(profile.getName()).assetId(String.valueOf(profile.getId())).contentType("Profile").assetName(profile.getName()).send();

        ProfileActivity.openProfile(fragment.getActivity(), profile);
    }

    private void onPlaylistClicked(View view) {
        PlayListItem item = (PlayListItem) view.getTag();
        // Rows without a tagged playlist ignore the tap.
        if (item == null)
            return;

        GtmEvent.builder().userAction().eventAction("View Asset").eventLabel(item.getTitle()).assetId(String.valueOf(item.getId())).contentType("Playlist").assetName(item.getTitle()).send();

        PlayListDetailsActivity.launch(fragment.getActivity(), item, false);
    }

    private void onCategoryClicked(View view) {

        // The header's tags, set in bindCategoryHeader, supply the section id and total passed to
        // the see-all dialog. Both tags must be set, because unboxing a missing one throws.
        int sectionId = (Integer) view.getTag();
        int totalCount = (Integer) view.getTag(R.id.categoryCount);
        SeeAllSearchResults dialog = SeeAllSearchResults.newInstance();
        dialog.setup(fragment, sectionId, query, searchTerm, totalCount);
        dialog.show(fragment.getFragmentManager(), null);
    }

}
