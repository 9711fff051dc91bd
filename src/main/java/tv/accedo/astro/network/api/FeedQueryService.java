/*
 * Declares one Retrofit GET on a feed path built from pid and feedKey, appending every map entry
 * as a query parameter without re-encoding it.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface FeedQueryService {
    @GET("/f/{pid}/{feedKey}")
    Call<JsonObject> getFeedQuery(@Path("pid") String pid, @Path("feedKey") String feedKey, @QueryMap(encoded = true) Map<String, String> queryMap);
}
