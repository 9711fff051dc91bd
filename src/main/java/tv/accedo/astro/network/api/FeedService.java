/*
 * Declares Retrofit GETs on root-relative feed paths under /f/{pid}/{feedKey}, differing mostly in
 * which query parameters they append and whether the values get percent-encoded. Query parameters
 * appear in the URL in the order the method's parameters are declared, and a null @Query value is
 * dropped. Maps and values marked encoded must already hold escaped text, while the others are
 * escaped by Retrofit.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface FeedService {
    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeed(@Path("pid") String pid, @Path("feedKey") String feedKey, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByGuid(@Path("pid") String pid, @Path("feedKey") String feedKey, @Query(value = "byGuid", encoded = true) String guid, @Query("lang") String lang);

    /**
     * seasonIds becomes an extra path segment rather than a query parameter, so the caller-built
     * id string lands after feedKey.
     */
    @GET("/f/{pid}/{feedKey}/{seasonIds}")
    Call<JsonObject> getFeedBySeasons(@Path("pid") String pid, @Path("feedKey") String feedKey, @Path("seasonIds") String guid, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("lang") String lang);

    /**
     * guid, programType and range are inserted unescaped, while queryMap entries are escaped, so
     * only the first three may carry pre-encoded characters.
     */
    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByGuidAndProgramType(@Path("pid") String pid, @Path("feedKey") String feedKey, @Query(value = "byGuid", encoded = true) String guid, @QueryMap Map<String, String> queryMap, @Query(value = "byProgramType", encoded = true) String programType, @Query(value = "range", encoded = true) String range, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedWithQuery(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap Map<String, String> queryMap, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedWithQueryByGuid(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap Map<String, String> queryMap, @Query("byGuid") String guid, @Query("lang") String lang);

    /**
     * The sort parameter is fixed in the path, already percent-encoded as title|desc, and the
     * other parameters are appended after it.
     */
    @GET("/f/{pid}/{feedKey}?sort=title%7Cdesc")
    Call<JsonObject> getFeedBySeries(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("bySeriesId") String seriesId, @Query("lang") String lang, @Query(value = "range", encoded = true) String range);

    /**
     * Both maps are appended in turn, the first escaped and the second raw, so a key present in
     * both is sent twice rather than replaced.
     */
    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedWithQueryMaps(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap Map<String, String> queryMap1, @QueryMap(encoded = true) Map<String, String> queryMap2, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedWithQueryMapsRange(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap Map<String, String> queryMap1, @QueryMap(encoded = true) Map<String, String> queryMap2, @Query("lang") String lang, @Query(value = "range", encoded = true) String range);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByEncodedQuery(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByTvSeason(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query(value = "byTvSeasonId") String tvSeason, @Query("lang") String lang, @Query(value="range", encoded = true) String range);

    /**
     * Sends the same request as getFeedByEncodedQuery, and so does getFeedByEncodedQueryOther.
     */
    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByEncodedQueryAlt(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedByEncodedQueryOther(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("lang") String lang);

}
