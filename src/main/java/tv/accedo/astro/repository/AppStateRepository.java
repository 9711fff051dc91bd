/*
 * Declares the contract for app-wide session state. It covers login and authentication as
 * Observables of AuthenticationToken, token refresh, and the guest, login and subscription flags.
 * It also covers the device id, user id, profile and account info, the selected index, a pending
 * option-menu program, playback flags and the onStart, onStop and onPause hooks. Only method
 * signatures are declared here, so any rule about call order or threading belongs to the
 * implementing class.
 */
package tv.accedo.astro.repository;

import rx.Observable;

import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.programslisting.OptionMenuItem;

public interface AppStateRepository {

    void resetSession();

    void clearCache();

    boolean isGuest();

    boolean isSubscribed2();

    BaseProgram getCurrentProgram();

    String getTokenString(AuthorizationToken auth_token);

    Observable<AuthenticationToken> login(String user_name, String password);

    void setSelectedIndex(int index);

    void setLoggedIn(boolean is_logged_in);

    int getSelectedIndex();

    OptionMenuItem getOptionMenuItem();

    void rememberPendingProgram(OptionMenuItem optionMenuItem, BaseProgram program);

    void clearOptionMenu();

    boolean isReady();

    void setPlaying(boolean video_playing);

    void setPaused(boolean paused);

    String getDeviceId();

    void refreshToken();

    Observable<AuthenticationToken> requestAuthentication();

    Profile getCurrentProfile();

    AccountInfo getAccountInfo();

    void onStart();

    void onStop();

    void onPause();

    boolean isTablet();

    boolean isLoggedIn();

    String getUserId();

    AuthorizationToken getAuthorizationToken();
}
