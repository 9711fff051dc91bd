/*
 * Declares one Retrofit POST that serializes an AppLinkConvertBody through the Retrofit instance's
 * converter and parses an AppLinkConvertResponse.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tv.accedo.astro.network.request.AppLinkConvertBody;
import tv.accedo.astro.network.responses.AppLinkConvertResponse;

public interface AppLinkConvertService {
    @POST("/setup/slinky.php")
    Call<AppLinkConvertResponse> convertAppLink(@Body AppLinkConvertBody     appLinkConvertBody);
}
