/*
 * Declares one Retrofit POST that sends a portal user id as a text/json body to a root-relative
 * path and parses the reply as SSOUserInfo.
 */
package tv.accedo.astro.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import tv.accedo.astro.common.model.sso.SSOUserInfo;

public interface AdminService {
    @POST("/api/adminapi/checkaccountstatus")
    @Headers("Content-Type:text/json")
    Call<SSOUserInfo> checkAccountStatus(@Body String portalUserId);
}
