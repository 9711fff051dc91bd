/*
 * Links and unlinks a Facebook login for the current profile held by AuthRepository and reports
 * the outcome through an optional SsoCallback. loginWithFacebook wraps the SDK login in an
 * Observable and keeps the AccessToken from onNext. When the login completes, it hands the token
 * to linkFacebookAccount, which fetches Graph "me" fields, obtains a portal user id, builds a
 * signed SSOUserInfo body, links the Facebook id, fetches the login services and appends the
 * result to the profile before saving it. unlinkAccount runs a signed unlink chain and, on
 * success, clears the profile's external services. The facebookToken and userId fields carry
 * values from the Graph step to later steps of the link chain.
 */
package tv.accedo.astro.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.common.model.Tribe.ExternalService;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;

/**
 * Helper class to handle Facebook
 */
public class FacebookSsoHelper {

    /**
     * Filled by the first step of the link chain so the later map step can read the business
     * token, email and id from it.
     */
    private GraphResponse facebookToken;
    /**
     * Set in the map step and read again when building the login-services request.
     */
    private String userId;
    private SsoCallback callback;

    public FacebookSsoHelper (SsoCallback callback) {
        this.callback = callback;
    }

    /**
     * Leaves callback null, so login and link outcomes go unreported; those paths check for null
     * before calling it.
     */
    public FacebookSsoHelper () {}

    /**
     * The SDK login starts from fragment when it is not null, otherwise from activity;
     * loginBehavior is the CallbackManager the SDK result is delivered through.
     */
    public void loginWithFacebook (final CallbackManager loginBehavior, final Fragment fragment, final Activity activity) {
        requestFacebookLogin(loginBehavior, fragment, activity).subscribe(new Subscriber<AccessToken>() {

            // Written by onNext before onCompleted runs, because requestFacebookLogin emits the
            // token and then completes.
            private AccessToken token;

            @Override public void onCompleted () {
                // The loading overlay is shown only when a fragment with an attached activity was
                // given; with an activity alone none is shown here.
                if (fragment != null && fragment.getActivity() != null) {
                    DialogHelper.showFullScreenLoading((AppCompatActivity) fragment.getActivity());
                }
                linkFacebookAccount(token, fragment, activity);
            }

            @Override public void onError (Throwable e) {
                // An authorization error restarts the whole login by subscribing a fresh
                // Observable that registers a new callback; if a current access token existed,
                // requestFacebookLogin has already logged out.
                if (e instanceof FacebookAuthorizationException) {
                    loginWithFacebook(loginBehavior, fragment, activity);
                } else {
                    // Every other error, including a cancel raised as an SSOException, hides the
                    // loading and goes to the callback if one is set.
                    DialogHelper.hideFullScreenLoading();
                    if (callback != null) {
                        callback.onFailure(e);
                    }

                }
            }

            @Override public void onNext (AccessToken facebookToken) {
                token = facebookToken;
            }

        });
    }

    public void unlinkAccount (final String profileId, final Fragment fragment) {
        // The current profile's id is the profile argument to unlinkLoginService; the profileId
        // parameter is used only to fetch the portal user id.
        final String profileInt = String.valueOf(AuthRepository.getInstance().getCurrentProfile().getId());
        // With no external services no request is made and the callback gets a bare Throwable.
        if(AuthRepository.getInstance().getCurrentProfile().getExternal_services().isEmpty()){
            callback.onFailure(new Throwable());
            return;
        }
        if (fragment != null && fragment.getActivity() != null) {
            DialogHelper.showFullScreenLoading((AppCompatActivity) fragment.getActivity());
        }

        // The Facebook service's reference is unlinked.
        String facebookReference = null;
        // If several services match "Facebook", the last one's reference is used; if none matches,
        // reference stays null and is passed on as null.
        for (ExternalService service : AuthRepository.getInstance().getCurrentProfile().getExternal_services()) {
            if (service.getLogin_service_type().equalsIgnoreCase("Facebook")) facebookReference = service.getReference();
        }
        final String reference = facebookReference;

        // The String emitted by unlinkLoginService is what the next step signs as the portal user
        // id.
        AuthRepository.getInstance().fetchPortalUserId(profileId)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override public Observable<String> call (String portalUserId) {
                        return AuthRepository.getInstance().unlinkLoginService(profileInt,reference,portalUserId);
                    }
                })
                .flatMap(new Func1<String, Observable<SSOUserInfo>>() {
                    @Override public Observable<SSOUserInfo> call (String portalUserId) {
                        String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
                        Date signingDate = AuthUtils.currentDate();
                        // The same Date feeds the formatted string and the signature, so both
                        // describe one instant.
                        String formattedSigningDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(signingDate);
                        // The signed text is language, partner key and portal user id joined in
                        // that order; for example, key K and id 42 sign "EngK42".
                        String signature = AuthUtils.buildPartnerSignature(signingDate,
                                "Eng" + partnerKey + portalUserId);

                        SigningBody body = new SigningBody();
                        body.setLanguage("Eng");
                        body.setPartnerkey(partnerKey);
                        body.setPortaluserid(portalUserId);

                        SigningInfo info = new SigningInfo(formattedSigningDate,signature);
                        SSOUserInfo userInfo = new SSOUserInfo(info,body);


                        return AuthRepository.getInstance().unlinkFacebookId(
                                AuthUtils.toJson2(userInfo));
                    }
                })
                .subscribe(new Action1<SSOUserInfo>() {
                    @Override public void call (SSOUserInfo ssoUserInfo) {
                        // The callback fires before the local update; the external services are
                        // then replaced with an empty list and saved, which drops every linked
                        // service, not just Facebook.
                        DialogHelper.hideFullScreenLoading();
                        callback.onSuccess();
                        Profile profile = AuthRepository.getInstance().getCurrentProfile();
                        profile.setExternal_services(new ArrayList<ExternalService>());
                        AuthRepository.getInstance().setCurrentProfile(profile);
                        AuthRepository.getInstance().saveCurrentProfile();
                    }
                }, new Action1<Throwable>() {
                    @Override public void call (Throwable throwable) {
                        DialogHelper.hideFullScreenLoading();
                        callback.onFailure(throwable);

                    }
                });

    }

    private void linkFacebookAccount (AccessToken token, final Fragment fragment,
                                      final Activity activity) {
        requestFacebookGraph(token)
                .flatMap(new Func1<GraphResponse, Observable<String>>() {
                    @Override public Observable<String> call (GraphResponse facebookTokenInfo) {
                        // Kept in the field because the next step receives only the portal user
                        // id.
                        facebookToken = facebookTokenInfo;
                        return AuthRepository.getInstance()
                                .fetchPortalUserId(AuthRepository.getInstance().buildSigningRequest());
                    }
                })
                .map(new Func1<String, String>() {
                    @Override public String call (String portalUserId) {
                        String jsonBody = "";
                        try {
                            String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
                            // getString throws JSONException when a field such as email is absent,
                            // and the catch below turns that into a chain error.
                            String businessToken = facebookToken.getJSONObject().getString("token_for_business");
                            String fbEmail = facebookToken.getJSONObject().getString("email");
                            userId = facebookToken.getJSONObject().getString("id");

                            // An empty id makes this step emit null instead of a JSON body, and
                            // that null is what the next step passes to linkFacebookId.
                            if (userId == null || userId.isEmpty()) {
                                return null;
                            }

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                            Date signingDate = Calendar.getInstance().getTime();
                            String signingDateString = formatter.format(signingDate);
                            // The signed text is business token, email, language, partner key and
                            // portal user id in that order; for example, token T, email E, key K
                            // and id 42 give "TEEngK42".
                            String signature = AuthUtils.buildPartnerSignature(
                                    signingDate, businessToken + fbEmail + "Eng" + partnerKey + portalUserId);

                            SigningBody body = new SigningBody();
                            body.setBusinesstoken(businessToken);
                            body.setFbemail(fbEmail);
                            body.setLanguage("Eng");
                            body.setPartnerkey(partnerKey);
                            body.setPortaluserid(portalUserId);

                            SigningInfo info = new SigningInfo(signingDateString,signature);
                            SSOUserInfo userInfo = new SSOUserInfo(info,body);

                            jsonBody = AuthUtils.toJson2(userInfo);

                        } catch (JSONException e) {
                            // The chain's error handler reports the failure to the callback.
                            throw new RuntimeException(e);
                        }

                        return jsonBody;
                    }
                }).flatMap(new Func1<String, Observable<SSOUserInfo>>() {
            @Override public Observable<SSOUserInfo> call (String photoBody) {
                // Despite its name, the parameter is the signed JSON body built in the map step.
                return AuthRepository.getInstance().linkFacebookId(photoBody);
            }
        }).flatMap(new Func1<SSOUserInfo, Observable<Map>>() {
            @Override public Observable<Map> call (SSOUserInfo ssoLinkServiceResponse) {
                // The link response is not read; the stored userId builds the login-services
                // request for the current profile's id.
                String photoBody = AuthUtils.buildFacebookLoginJson(userId);
                return AuthRepository.getInstance().fetchLoginServices(String.valueOf(AuthRepository.getInstance().getCurrentProfile().getId()), photoBody);
            }
        }).subscribe(new Action1<Map>() {
            // The map's reference and login_service_type become a new ExternalService appended to
            // the profile, which is saved before the callback hears of success.
            @Override public void call (Map map) {
                DialogHelper.hideFullScreenLoading();
                ExternalService service = new ExternalService();
                service.setReference((String) map.get("reference"));
                service.setLogin_service_type((String) map.get("login_service_type"));
                Profile profile = AuthRepository.getInstance().getCurrentProfile();
                profile.getExternal_services().add(service);
                AuthRepository.getInstance().setCurrentProfile(profile);
                AuthRepository.getInstance().saveCurrentProfile();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new Action1<Throwable>() {
            // Every failure in the chain arrives here, including the RuntimeException that wraps a
            // JSONException.
            @Override public void call (Throwable throwable) {
                DialogHelper.hideFullScreenLoading();
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    private Observable<AccessToken> requestFacebookLogin (final CallbackManager loginBehavior,
                                                            final Fragment fragment, final Activity activity) {
        // Each subscription registers a callback on the shared LoginManager and then launches the
        // login, so the SDK result drives this subscriber later.
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override public void call (final Subscriber<? super AccessToken> subscriber) {
                LoginManager.getInstance().registerCallback(loginBehavior,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The token is emitted, the SDK session is logged out, and only
                                // then does completion fire, so onCompleted in loginWithFacebook
                                // already holds the token.
                                subscriber.onNext(loginResult.getAccessToken());
                                LoginManager.getInstance().logOut();
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onCancel() {
                                // A cancel becomes an SSOException with code "F201", which
                                // loginWithFacebook forwards to the callback rather than retrying.
                                subscriber.onError(new SSOException("F201"));
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                if (exception instanceof FacebookAuthorizationException) {
                                    // Every branch forwards the exception; the only difference is
                                    // the logout when an authorization error meets a current
                                    // access token.
                                    if (AccessToken.getCurrentAccessToken() != null) {
                                        LoginManager.getInstance().logOut();
                                        subscriber.onError(exception);
                                    } else {
                                        subscriber.onError(exception);
                                    }
                                } else {
                                    subscriber.onError(exception);
                                }
                            }
                        });

                if (fragment != null) {
                    // Only public_profile and email are requested; the link step needs email in
                    // the Graph response, or getString("email") throws.
                    LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(activity,
                            Arrays.asList("public_profile", "email"));
                }

            }
        });
    }

    private Observable<GraphResponse> requestFacebookGraph(final AccessToken accessToken) {
        return Observable.create(new Observable.OnSubscribe<GraphResponse>() {
            @Override public void call(final Subscriber<? super GraphResponse> subscriber) {
                GraphRequest request =
                        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // The whole GraphResponse is emitted instead of the parsed object,
                                // and the link chain reads its fields through getJSONObject.
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        });

                Bundle parameters = new Bundle();
                // The link chain reads token_for_business, email and id from this field list.
                parameters.putString("fields", "token_for_business,id,name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    /**
     * True when the current profile has any external service whose type matches "Facebook"
     * ignoring case; false when there is no current profile.
     */
    public static boolean isFacebookLinked(){
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        if(profile != null){
            for(ExternalService externalService:profile.getExternal_services()){
                if(externalService.getLogin_service_type().equalsIgnoreCase("Facebook")){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * onFailure receives the raw throwable from the SDK or from the repository chains.
     */
    public interface SsoCallback {
        void onSuccess ();

        void onFailure (Throwable e);
    }
}
