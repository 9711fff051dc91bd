/*
 * Declares Retrofit calls for YouTube playlist details, a localized landing page and related
 * videos. The related-videos call uses an absolute URL that bypasses the base URL.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.accedo.astro.network.responses.YouTubeBandItemsResponse;
import tv.accedo.astro.network.responses.YouTubeBandsResponse;
import tv.accedo.astro.network.responses.YouTubeSuggestionResponse;

public interface YouTubeService {
    @GET("/service/api/media/YoutubePlaylist/{youtube_rail_id}/details")
    Call<YouTubeBandItemsResponse> getPlaylistDetails(@Path("youtube_rail_id") String playlistId);

    /**
     * language and country become the lang and catalog query parameters after the title path
     * segment, and either one is omitted when null.
     */
    @GET("/service/api/landing/{title}/detailed?")
    Call<YouTubeBandsResponse> getLanding(@Path("title") String title,
                                          @Query("lang") String language,
                                          @Query("catalog") String country);

    @GET("http://related.streaming.example/related/")
    Call<YouTubeSuggestionResponse> getRelated(@Query("pid") String videoId);
}
