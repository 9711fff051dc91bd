/*
 * Declares two Retrofit POSTs that store ErrorScreenLogBody and NonJitpLogBody records as JSON
 * bodies, under paths relative to the base URL.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

import tv.accedo.astro.network.request.ErrorScreenLogBody;
import tv.accedo.astro.network.request.NonJitpLogBody;

public interface LogService {
    /**
     * The returned Observable is cold: each subscription sends one request, and no request goes
     * out without a subscription.
     */
    @POST("1/classes/errorScreens")
    Observable<JsonObject> logErrorScreen(@Body ErrorScreenLogBody request);

    @POST("1/classes/nonJitp")
    Observable<JsonObject> logNonJitp(@Body NonJitpLogBody request);
}
