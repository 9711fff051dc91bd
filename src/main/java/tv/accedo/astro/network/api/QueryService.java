/*
 * Declares one Retrofit GET whose path is only a query string, so it resolves to the base URL with
 * form and schema set, and the map entries follow unescaped.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface QueryService {
    @GET("?form=json&schema=1.0")
    Call<JsonObject> query(@QueryMap(encoded = true) Map<String, String> queryMap);
}
