/*
 * Declares two Retrofit POSTs that return cold Observables: signIn posts credentials to a path
 * relative to the base URL, while guestAuth's absolute URL bypasses the base URL.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

import tv.accedo.astro.network.responses.SignInResponse;

public interface SignInService {
    @POST("prod")
    Observable<JsonObject> signIn(@Body String credentials);

    @POST("https://gateway.streaming.example/prod/app/guest/auth")
    Observable<SignInResponse> guestAuth(@Body String request);
}
