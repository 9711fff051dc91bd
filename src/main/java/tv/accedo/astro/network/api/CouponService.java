/*
 * Declares one Retrofit POST that sends a caller-built JSON string to the claimcoupon path,
 * relative to the base URL, and parses SSOUserInfo.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import tv.accedo.astro.common.model.sso.SSOUserInfo;

public interface CouponService {
    @Headers("Content-Type:application/json")
    @POST("claimcoupon")
    Call<SSOUserInfo> claimCoupon(@Body String Request);
}
