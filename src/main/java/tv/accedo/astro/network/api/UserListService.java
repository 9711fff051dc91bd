package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.accedo.astro.network.request.CreateUserListBody;

/**
 * A relative URL starting with '?' targets the base URL itself, with these fixed parameters placed
 * before account and token.
 */
public interface UserListService {
    // Gets the user lists with the given title
    @GET("?schema=1.0&fields=id&form=json")
    Call<JsonObject> getUserLists(@Query("account") String account, @Query("token") String token, @Query("byTitle") String userListName);

    // Creates a new user list and returns the ID
    @POST("?schema=1.0&fields=id&form=json")
    Call<JsonObject> createUserList(@Query("account") String account, @Query("token") String token, @retrofit2.http.Body CreateUserListBody createUserListBody);
}
