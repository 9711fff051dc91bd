/*
 * Carries a bundle-validation outcome between checkNetwork's steps: UserCredentials plus a Status
 * kept in int form and two flags, shouldLogin and shouldShowMessage, that default to false. The
 * Status-only constructor fills -1 and empty strings as credentials for outcomes that carry no
 * login.
 */
package tv.accedo.astro.service.Telkomsel;

import tv.accedo.astro.common.model.Telkomsel.Status;

class User extends UserCredentials {

    private int status;
    private boolean shouldLogin = false;
    private boolean shouldShowMessage = false;

    public User(int status, int userId, String email, String password) {
        super(userId, email, password);
        this.status = status;
    }

    public User(Status result) {
        super(-1, "", "");
        status = result.toInt();
    }

    public User(Status status, UserCredentials credentials, boolean shouldLogin, boolean shouldShowMessage) {
        // Copies the credential values rather than keeping the passed object.
        super(credentials.getUserId(), credentials.getEmail(), credentials.password);
        this.status = status.toInt();
        this.shouldLogin = shouldLogin;
        this.shouldShowMessage = shouldShowMessage;
    }

    public Boolean getShouldLogin() {
        return shouldLogin;
    }

    public Boolean getShouldShowMessage() {
        return shouldShowMessage;
    }

    public Status getStatus() {
        // Converts the stored int back through Status.from on each call.
        return Status.from(status);
    }

    //Dummy User For Testing
    void newUserDummy() {
        status = 1;
        userId = 1234431;
        email = "test.user@mail.example";
        password = "PASSWORD_PLACEHOLDER";
    }

    //Dummy User For Testing
    void newSubDummy() {
        status = 2;
        userId = -1;
        email = "";
        password = "";
    }
}
