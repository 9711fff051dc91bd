/*
 * Builds YouTube bands and live channel lists from the playlists of one Tribe CMS curation. The
 * curation id comes from the custom config and the token from AppEnvManager. A playlist is kept
 * only if a separate media request shows it holds fetchable YouTube (or YouTube live) media; kept
 * playlists are then sorted by playlist order. Band items come from a playlist's media, filtered,
 * sorted by media order and tagged with the band title. Live channels flatten the live media of
 * every kept playlist, and fetchLiveChannels converts them to ChannelItems.
 */
package tv.accedo.astro.repository;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeChannelItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.responses.tribecms.Media;
import tv.accedo.astro.network.responses.tribecms.Playlist;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;

public class YouTubeRepository extends ApplicationBase implements YouTubeRepositoryApi {

    private final TribeCmsService api;
    private final AppConfig serviceManager;

    public YouTubeRepository(TribeCmsService api, AppConfig serviceManager) {
        this.api = api;
        this.serviceManager = serviceManager;
    }

    private int getCurationId() {
        return serviceManager.getCustomConfig().getTribeCmsCurationId();
    }

    private String getTribeCmsToken() {
        return AppEnvManager.getTribeCMSToken();
    }

    @Override
    public Observable<List<YouTubeBand>> fetchYouTubeBands() {
        // Each playlist costs an extra media request inside the filter, and toBlocking().first()
        // waits for it on the thread running the chain. Kept playlists are then upcast to
        // YouTubeBand for the result list.
        return api.getCurationPlaylists(getCurationId(), getTribeCmsToken())
                .map(response -> response.getResponse())
                .flatMapIterable(playlists -> playlists)
                .filter(playlist -> !(Boolean) hasNoYouTubeMedia(playlist).toBlocking().first())
                .sorted(playlistOrderComparator)
                .<YouTubeBand>map(playlist -> playlist)
                .toList();
    }

    @Override
    public Observable<List<YouTubeItem>> fetchBandItemsByTitle(String title) {
        return fetchBandItems(new DefaultYouTubeBand(title, "TribeAppLink"));
    }

    @Override
    public Observable<List<YouTubeItem>> fetchBandItems(YouTubeBand band) {
        // Collects the band's filtered, ordered media into one list; a playlist with no fetchable
        // media yields an empty list.
        return getBandVideos(band).toList();
    }

    public Observable<List<YouTubeChannelItem>> getYouTubeLiveChannels() {

        // With YouTube live turned off in the custom config, an empty list is emitted without any
        // request.
        if (!serviceManager.getCustomConfig().isYouTubeLiveEnabled())
            return Observable.just(Collections.EMPTY_LIST);

        return api.getCurationPlaylists(getCurationId(), getTribeCmsToken())
                .map(response -> response.getResponse())
                .flatMapIterable(playlists -> playlists)
                .filter(playlist -> !(Boolean) hasNoYouTubeLiveMedia(playlist).toBlocking().first())
                .sorted(playlistOrderComparator)
                .flatMap(playlist -> getYouTubeLiveItems(playlist.getPlaylistId().intValue()))
                .toList();
    }

    /**
     * Gets {@link ChannelItem} from the multiple live channels.
     *
     * @return  list of {@link ChannelItem}
     */
    @Override
    public Observable<List<ChannelItem>> fetchLiveChannels() {
        // Each YouTubeChannelItem is converted with toChannelItem; when live is disabled, the
        // empty list passes through as an empty list.
        return getYouTubeLiveChannels()
                .flatMapIterable(playlists -> playlists)
                .map(tribeCMSMediaChannel -> tribeCMSMediaChannel.toChannelItem())
                .toList();
    }

    /**
     * Sorts ascending by playlist order, e.g. orders 3, 1, 2 become 1, 2, 3. Comparing instead of
     * subtracting avoids int overflow for far-apart values.
     */
    private Func2<Playlist, Playlist, Integer> playlistOrderComparator = (a, b) ->
            a.getPlaylistOrder() < b.getPlaylistOrder() ? -1 : a.getPlaylistOrder() > b.getPlaylistOrder() ? 1 : 0;

    @Override
    public Observable<List<YouTubeItem>> searchYouTubeVideos(String keyword) {
        // Searches by keyword through getRelatedVideos, with no CMS token, and emits the returned
        // video list.
        return api.getRelatedVideos(keyword).map(searchYouTubeVideo -> searchYouTubeVideo.getVideos());
    }

    private Observable<YouTubeItem> getBandVideos(YouTubeBand band) {
        // The band id must be numeric: Integer.parseInt throws NumberFormatException for anything
        // else, at the moment this method is called. setParentTitle changes each Media object in
        // place before it is emitted.
        return api.getPlaylistMedia(Integer.parseInt(band.getId()), getTribeCmsToken())
                .map(playlistMedias -> playlistMedias.getResponse())
                .flatMapIterable(playlistMedias -> playlistMedias)
                .filter(this::isFetchable)
                .sorted(mediaOrderComparator)
                .map(media -> {
                    media.setParentTitle(band.getTitle());
                    return media;
                });
    }

    private Func2<Media, Media, Integer> mediaOrderComparator = (a, b) ->
            a.getMediaOrder() < b.getMediaOrder() ? -1 : a.getMediaOrder() > b.getMediaOrder() ? 1 : 0;

    private Observable<Boolean> hasNoYouTubeMedia(Playlist playlist) {
        return getBandVideos(playlist).isEmpty();
    }

    /**
     * A media item must be YouTube media, not soft-deleted and have a valid id; all three must
     * hold.
     */
    private boolean isFetchable(Media media) {
        return media.isYouTubeMedia()
                && !media.isSoftDeleted()
                && media.hasValidId();
    }

    private Observable<YouTubeChannelItem> getYouTubeLiveItems(int playlistId) {
        // Live counterpart of getBandVideos, keyed by playlist id and filtered by
        // isYouTubeLiveFetchable. The last map only retypes each Media as a YouTubeChannelItem.
        return api.getPlaylistMedia(playlistId, getTribeCmsToken())
                .map(playlistMedias -> playlistMedias.getResponse())
                .flatMapIterable(playlistMedias -> playlistMedias)
                .filter(this::isYouTubeLiveFetchable)
                .sorted(mediaOrderComparator)
                .map(tribeCMSMediaChannel -> tribeCMSMediaChannel);

    }

    private Observable<Boolean> hasNoYouTubeLiveMedia(Playlist playlist) {
        // Used by the live filter in getYouTubeLiveChannels. isEmpty emits true when the playlist
        // has no live-fetchable media.
        return getYouTubeLiveItems(playlist.getPlaylistId().intValue()).isEmpty();
    }

    private boolean isYouTubeLiveFetchable(Media media) {
        return media.isYouTubeLiveMedia()
                && !media.isSoftDeleted()
                && media.hasValidId();
    }
}
