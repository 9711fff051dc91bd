/*
 * Declares Retrofit calls for an OAuth-style token endpoint and for user, profile, device and
 * playlist resources. Token requests go out either as a JSON string body or as multipart form
 * parts, and most later calls take a token string that is sent unchanged as the Authorization
 * header. The generic methods receive their full target through @Url, so they fix only the HTTP
 * verb, headers and expected response type.
 */
package tv.accedo.astro.network.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.Tribe.TribeUser;
import tv.accedo.astro.common.model.playlist.PlayListItem;

public interface TribeAuthService {
    /**
     * This hits the same endpoint as the multipart token methods below, but sends the grant
     * request as a pre-serialized JSON string.
     */
    @Headers("Content-Type:application/json")
    @POST("/api/oauth/token")
    Call<AuthenticationToken> requestToken(@Body String tokenRequest);

    /**
     * Retrofit requires HEAD methods to return Call<Void>, so the outcome is read only from the
     * status code.
     */
    @HEAD("/api/v3/on_net")
    Call<Void> checkOnNet(@Header("Authorization") String token, @Query("isp_id") int ispId);

    /**
     * scopeList goes into a single include query parameter, so the caller must join several scopes
     * into one string.
     */
    @GET("/api/v3/mpx/token")
    Call<AuthorizationToken> getMpxToken(@Header("Authorization") String bearerToken, @Query("include") String scopeList);

    /**
     * The MSISDN travels in a request header, while grant type and isp_id go as separate multipart
     * parts.
     */
    @Multipart
    @POST("/api/oauth/token")
    Call<AuthenticationToken> requestTokenByMsisdn(@Header("USER_IDENTITY_FORWARD_MSISDN") String msisdn, @Part("grant_type") String grantType, @Part("isp_id") int ispId);

    /**
     * basicToken is sent unchanged as the Authorization header, so the caller must include any
     * scheme prefix itself.
     */
    @Multipart
    @POST("/api/oauth/token")
    Call<AuthenticationToken> refreshToken(@Header("Authorization") String basicToken, @Part("refresh_token") String refreshToken, @Part("grant_type") String grantType);

    /**
     * A part whose argument is null is left out of the multipart body.
     */
    @Multipart
    @POST("/api/oauth/token")
    Call<AuthenticationToken> requestClientToken(@Part("client_id") String clientId, @Part("client_secret") String clientSecret, @Part("scope") String scopeList, @Part("grant_type") String grantType);


    // Retrieves the MSISDN of the device.
    @GET("/api/v3/msisdn")
    Call<JsonObject> getMsisdn(@Header("Authorization") String sessionToken);

    // Requests a passcode for the device.
    @Headers("Content-Type:application/json")
    @POST("/api/v3/passcodes")
    Call<JsonObject> requestPasscode(@Header("Authorization") String sessionToken, @Body String body);

    // Verifies the passcode for the given MSISDN.
    @HEAD("/api/v3/passcode")
    Call<Void> verifyPasscode(@Header("Authorization") String sessionToken, @Header("USER_IDENTITY_FORWARD_MSISDN") String msisdn, @Header("X-Passcode") String passcode);

    // Creating user.
    @Headers("Content-Type:application/json")
    @POST("/api/v3/users/")
    Call<TribeUser> createUser(@Header("Authorization") String sessionToken, @Body String body);

    @Headers("Content-Type:application/json")
    @PATCH
    Call<JsonObject> updateResource(@Url String endUrl,@Header("Authorization") String sessionToken, @Body String body);

    @DELETE
    Call<JsonObject> deleteResource(@Url String endUrl,@Header("Authorization") String sessionToken);

    @Headers("Content-Type:application/json")
    @POST
    Call<JsonObject> postResource(@Url String endUrl,@Header("Authorization") String sessionToken, @Body String body);

    @HTTP(method = "DELETE")
    @Headers("Content-Type:application/json")
    Call<JsonObject> deleteHttp(@Url String endUrl,@Header("Authorization") String sessionToken);

    @HTTP(method = "DELETE", hasBody = true)
    @Headers("Content-Type:application/json")
    Call<JsonObject> deleteHttpWithBody(@Url String endUrl,@Header("Authorization") String sessionToken, @Body String body);

    /**
     * getProfile and getProfileByUrl build identical requests and map a single JSON object into
     * Profile, while the list getters expect a JSON array.
     */
    @GET
    Call<Profile> getProfile(@Url String endUrl, @Header("Authorization") String sessionToken);

    @Headers("Content-Type:application/json")
    @POST
    Call<Map> postProfileData(@Url String endUrl, @Header("Authorization") String sessionToken, @Body String dataMap);

    @GET
    Call<List<Profile>> getProfiles(@Url String endUrl, @Header("Authorization") String sessionToken);

    /**
     * X-Username carries the mobile value, and since this is a HEAD request only the status code
     * comes back.
     */
    @HEAD
    Call<Void> headUser(@Url String endUrl, @Header("Authorization") String sessionToken, @Header("X-Username") String mobile);

    // Get profile list.
    @GET
    Call<List<Profile>> getProfileList(@Url String endUrl, @Header("Authorization") String sessionToken);

    @Headers("Content-Type:application/json")
    @PATCH
    Call<Void> patchProfile(@Url String endUrl, @Header("Authorization") String sessionToken, @Body String body);

    @GET
    Call<List<Profile>> getProfileItems(@Url String endUrl, @Header("Authorization") String accessToken);

    @Headers("Content-Type:application/json")
    @POST
    Call<JsonObject> postProfileItem(@Url String endUrl, @Header("Authorization") String accessToken, @Body String body);

    @GET
    Call<List<Profile>>getProfileEntries(@Url String endUrl, @Header("Authorization") String accessToken);

    @Headers("Content-Type:application/json")
    @PATCH
    Call<JsonObject> patchProfileEntry(@Url String endUrl, @Header("Authorization") String accessToken, @retrofit2.http.Body String body);

    @GET
    Call<Profile> getProfileByUrl(@Url String endUrl, @Header("Authorization") String accessToken);

    // Device creation.
    @Headers("Content-Type:application/json")
    @POST("api/v3/profiles/{profileId}/devices")
    Call<JsonObject> createDevice(@Path("profileId") String profileId, @Header("Authorization")String authorization, @Body String tokenBody);

    // playlist.
    @GET
    Call<List<PlayListItem>> getPlaylistItems(@Url String endUrl, @Header("Authorization") String accessToken);

    //User Patch
    @Headers("Content-Type:application/json")
    @PATCH( "/api/v3/users/{id}" )
    Call<Void> patchUser(@Path( "id" ) String userId ,@Header("Authorization") String authorization, @Body String patchRequestBody);
    // Generic GET returning untyped JSON.
    @GET
    Call<JsonElement> getJson(@Url String endUrl, @Header("Authorization") String sessionToken);
}
