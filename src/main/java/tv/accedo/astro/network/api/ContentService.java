/*
 * Declares Retrofit GETs against a content API, each taking a session key as a query parameter.
 * Most return raw Gson JsonObject trees, while two map straight into CMS model classes. A Call
 * sends nothing until it is executed or enqueued.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.accedo.astro.common.model.appgrid.CMS.CMSEntries;
import tv.accedo.astro.common.model.appgrid.CMS.CMSRawEntries;

public interface ContentService {
    /**
     * With encoded set, the id string is inserted without percent-encoding, so any separators the
     * caller builds into it reach the server literally.
     */
    @GET("content/entries?")
    Call<JsonObject> getEntries(@Query("sessionKey") String sessionKey, @Query(value = "id", encoded = true) String id, @Query("size") int limit);

    @GET("content/entry/{id}")
    Call<JsonObject> getEntry(@Path("id") String id,@Query("sessionKey") String sessionKey,@Query("locale") String locale);

    @GET("content/entries?")
    Call<JsonObject> getEntriesByLocale(@Query("sessionKey") String sessionKey, @Query(value = "id", encoded = true) String id, @Query("locale") String locale, @Query("size") int limit);

    /**
     * Offset and size are sent exactly as given, so the caller moves through entries of one type
     * by advancing offset.
     */
    @GET("content/entries?")
    Call<CMSEntries> getEntriesByType(@Query("sessionKey") String sessionKey, @Query(value = "typeId", encoded = true) String id, @Query("locale") String locale, @Query("offset") int offset,@Query("size") int limit);

    /**
     * Builds the same request as getEntry, and only the method name differs.
     */
    @GET("content/entry/{id}")
    Call<JsonObject> getRawEntry(@Path("id") String id,@Query("sessionKey") String sessionKey,@Query("locale") String locale);

    @GET("content/entries?")
    Call<CMSRawEntries> getRawEntries(@Query("sessionKey") String sessionKey, @Query(value = "id", encoded = true) String id, @Query("locale") String locale, @Query("size") int limit);

}
