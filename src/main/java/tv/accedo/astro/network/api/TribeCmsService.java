/*
 * Declares RxJava Retrofit GETs for curated playlists and their media, both authenticated with an
 * x-access-token header, plus a related-videos lookup on a separate host.
 */
package tv.accedo.astro.network.api;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import tv.accedo.astro.network.responses.YouTubeSuggestionResponse;
import tv.accedo.astro.network.responses.tribecms.Media;
import tv.accedo.astro.network.responses.tribecms.Playlist;
import tv.accedo.astro.network.responses.tribecms.Response;

public interface TribeCmsService {
    /**
     * The scope query is fixed in the path, and curationId is converted from an int to its decimal
     * text.
     */
    @GET("curations/{curationId}/playlists?scope=limited")
    Observable<Response<List<Playlist>>> getCurationPlaylists(@Path("curationId") int curationId, @Header("x-access-token") String tribeToken);
    @GET("http://related.streaming.example/related/")
    Observable<YouTubeSuggestionResponse> getRelatedVideos(@Query("pid") String videoId);

    @GET("playlists/{playlistId}/media?scope=undeleted_limited")
    Observable<Response<List<Media>>> getPlaylistMedia(@Path("playlistId") int playlistId, @Header("x-access-token") String tribeToken);
}
