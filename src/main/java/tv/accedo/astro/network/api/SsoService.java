/*
 * Declares Retrofit POSTs for SSO user checks and account creation. Each sends a caller-built
 * string body with a fixed text/json Content-Type and parses SSOUserInfo. Paths without a leading
 * slash resolve under the base URL's own path.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.accedo.astro.common.model.sso.SSOUserInfo;

public interface SsoService {
    @Headers("Content-Type:text/json")
    @POST("api/sso/checkusernamepolicy")
    Call<SSOUserInfo> checkUsernamePolicy(@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST
    Call<SSOUserInfo> sendRequest(@Url String endURL,@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/sso/checkemailpolicy")
    Call<SSOUserInfo> checkEmailPolicy(@Body String ssoUser);

    /**
     * This overload of checkEmailPolicy posts to a caller-chosen URL instead of the fixed policy
     * path, and checkEmailUnique has the same pair.
     */
    @Headers("Content-Type:text/json")
    @POST
    Call<SSOUserInfo> checkEmailPolicy(@Url String endURL, @Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/createuser/checkemailunique")
    Call<SSOUserInfo> checkEmailUnique(@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST
    Call<SSOUserInfo> checkEmailUnique(@Url String url,@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/sso/checkpasswordpolicy")
    Call<SSOUserInfo> checkPasswordPolicy(@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/createuser/createuser")
    Call<SSOUserInfo> createUser(@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/sso/ssosendvalidationemail")
    Call<SSOUserInfo> sendValidationEmail(@Body String ssoUser);

    @Headers("Content-Type:text/json")
    @POST("api/facebook/createuserforfb")
    Call<SSOUserInfo> createFacebookUser(@Body String ssoUser);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path in the base
     * URL.
     */
    @Headers("Content-Type:text/json")
    @POST("/api/userinfo/getportaluseridbyhemisphereid")
    Call<SSOUserInfo> getPortalUserIdByHemisphereId(@Body String ssoUser);
}
