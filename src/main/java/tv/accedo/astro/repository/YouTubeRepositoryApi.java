/*
 * Declares the YouTube calls used by the app. It covers landing bands, the items of a band looked
 * up by object or by title, live channels as ChannelItem lists, and video search by query.
 */
package tv.accedo.astro.repository;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public interface YouTubeRepositoryApi {

    Observable<List<YouTubeBand>> fetchYouTubeBands();

    Observable<List<YouTubeItem>> fetchBandItemsByTitle(String title);

    Observable<List<YouTubeItem>> fetchBandItems(YouTubeBand bands);

    Observable<List<ChannelItem>> fetchLiveChannels();

    Observable<List<YouTubeItem>> searchYouTubeVideos(String query);

}
