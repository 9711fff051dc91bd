/*
 * Declares two Retrofit GETs on the root-relative feed path. One maps a single byGuid lookup
 * straight into a Product, and the other returns a raw JsonObject filtered by a pre-encoded query
 * map.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.accedo.astro.common.model.programs.Product;

public interface ProductFeedService {
    @GET("/f/{pid}/{feedKey}")
    Call<Product> getProduct(@Path("pid") String pid, @Path("feedKey") String feedKey, @Query("byGuid") String guid, @Query("lang") String lang);

    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getProductFeed(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap, @Query("lang") String lang);
}
