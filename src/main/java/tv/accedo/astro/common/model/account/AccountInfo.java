/*
 * Holds the data kept for one account: an id fixed at construction, two list ids, a user
 * authentication token, an authorization token and a separate app authentication token. Every
 * field except the id stays null until its setter runs, and no setter checks its input.
 */
package tv.accedo.astro.common.model.account;

import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;

public class AccountInfo {

    private String myWatchListId;
    private String bookmarkListId;
    private AuthenticationToken authenticationToken;
    private AuthorizationToken authorizationToken;
    /**
     * Has no setter, so it cannot change after construction; AccountList finds and removes
     * accounts by comparing this value with equals.
     */
    private String accountId;
    /**
     * Same type as authenticationToken but stored apart, so setting one never changes the other.
     */
    private AuthenticationToken appAuthenticationToken;

    public AccountInfo(String accountId) {
        this.accountId = accountId;
    }

    public String getMyWatchListId() {
        return myWatchListId;
    }

    public void setMyWatchListId(String myWatchListId) {
        this.myWatchListId = myWatchListId;
    }

    public String getBookmarkListId() {
        return bookmarkListId;
    }

    public void setBookmarkListId(String bookmarkListId) {
        this.bookmarkListId = bookmarkListId;
    }

    public AuthenticationToken getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(AuthenticationToken authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public AuthorizationToken getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(AuthorizationToken authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public AuthenticationToken getAppAuthenticationToken() {
        return appAuthenticationToken;
    }

    public void setAppAuthenticationToken(AuthenticationToken appAuthenticationToken) {
        this.appAuthenticationToken = appAuthenticationToken;
    }

}
