/*
 * Implements the two-step guest sign-in over SignInService. fetchKey posts a timestamp-prefixed
 * auth key and emits the "key" field of the reply. fetchGuestUser then posts the device id,
 * timestamp and that key, and emits the GuestUser from the response. Both send their JSON as a
 * string and subscribe on the computation scheduler. A caller uses the key from the first call as
 * the third argument of the second.
 */
package tv.accedo.astro.repository;

import com.google.gson.JsonObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.common.model.TribeMiddleware.GuestUser;
import tv.accedo.astro.network.api.SignInService;
import tv.accedo.astro.network.responses.SignInResponse;

public class GuestAuthRepository extends ApplicationBase implements GuestAuthService {

  private final SignInService signInService;

  public GuestAuthRepository(SignInService signInService) {
    this.signInService = signInService;
  }

  @Override
  public Observable<String> fetchKey(String authKey, long timestamp) {
    JsonObject jsonObject = new JsonObject();
    // The timestamp comes first, with no separator. For example, timestamp 1000 and authKey "abc"
    // give "1000abc".
    jsonObject.addProperty("text", Long.toString(timestamp) + authKey);
    return signInService.signIn( jsonObject.toString()).map(new Func1<JsonObject, String>() {
          @Override
          public String call(JsonObject jsonObject) {
              // If the reply has no "key" member, Gson's get returns null and getAsString throws.
              // The map step then turns that into onError.
              return jsonObject.get("key").getAsString();
          }
      }).subscribeOn(Schedulers.computation());
}

    @Override
    public Observable<GuestUser> fetchGuestUser(String deviceId, long timestamp, String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceid", deviceId);
        // The timestamp is sent as a decimal string, not as a JSON number.
        jsonObject.addProperty("timestamp", Long.toString(timestamp));
        jsonObject.addProperty("authkey", key);

        return signInService.guestAuth( jsonObject.toString()).map(new Func1<SignInResponse, GuestUser>() {
            @Override
            public GuestUser call(SignInResponse signInResponse) {
                return signInResponse.getGuestUser();
            }
        }).subscribeOn(Schedulers.computation());
    }
}
