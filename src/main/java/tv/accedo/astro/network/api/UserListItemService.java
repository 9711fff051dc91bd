package tv.accedo.astro.network.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.accedo.astro.network.request.UserListItemBody;

/**
 * Range and sort are fixed in the URL, so only the 50 most recently updated items come back. The
 * {id} and {ids} values become a path segment under the base URL and are percent-encoded by
 * Retrofit.
 */
public interface UserListItemService {
    // Getting the items of a specific user list.
    @GET("?schema=1.0&form=json&range=1-50&fields=id,pluserlistitem$aboutId,description&sort=updated%7Cdesc")
    Call<JsonObject> getUserListItems (@Query("account") String account, @Query("token") String token, @Query("byUserListId") String userListId);

    // Updates a specific item within a user list.
    @PUT("{id}?schema=1.0&form=json")
    Call<JsonObject> updateUserListItem (@Path("id") String programId, @Query("account") String account, @Query("token") String token, @retrofit2.http.Body UserListItemBody userListItemBody);

    // Adds a user list item to a specific user list.
    @POST("?schema=1.0&form=json")
    Call<JsonObject> addUserListItem (@Query("account") String account, @Query("token") String token, @retrofit2.http.Body UserListItemBody userListItemBody);

    // Deletes the given user list items.
    @DELETE("{ids}?schema=1.0&form=json")
    Call<JsonObject> deleteUserListItems(@Path("ids") String listOfIds, @Query("account") String account, @Query("token") String token);
}
