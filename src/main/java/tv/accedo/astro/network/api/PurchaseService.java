/*
 * Declares two Retrofit POSTs that send caller-built JSON strings, one checking purchase
 * eligibility and one verifying Android receipts, each parsed as IABResponse.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import tv.accedo.astro.common.model.iab.IABResponse;

public interface PurchaseService {
    @Headers("Content-Type:application/json")
    @POST("isValidToPurchase")
    Call<IABResponse> isValidToPurchase(@Body String body);

    @Headers("Content-Type:application/json")
    @POST("android/verifyReceipts")
    Call<IABResponse> verifyReceipts(@Body String body);
}
