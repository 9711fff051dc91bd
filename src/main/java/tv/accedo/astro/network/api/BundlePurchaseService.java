/*
 * Declares two Retrofit calls: a JSON POST that validates a bundle purchase and returns
 * SSOUserInfo, and a GET for MSISDN details on a separate host.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.service.Telkomsel.MsisdnResponseBody;

public interface BundlePurchaseService {
    @Headers("Content-Type:application/json")
    @POST("validateBundlePurchase")
    Call<SSOUserInfo> validateBundlePurchase(@Body String body);

    /**
     * The absolute URL replaces the Retrofit base URL entirely, and any query argument passed as
     * null is left out of the request.
     */
    @GET("http://carrier.streaming.example/infojsondebug.php")
    Call<MsisdnResponseBody> getMsisdnInfo(@Query("guid") String guid, @Query("deviceId") String puid, @Query("network") String network, @Query("location") String location, @Query("package") String packageName);
}
