package tv.accedo.astro.service.Telkomsel;

/**
 * Login credentials the bundle purchase answers with; User adds the outcome to them.
 */
public class UserCredentials {

    int userId;
    String email;
    String password;

    public UserCredentials(int userId, String email, String password) {
        this.userId = userId;
        this.email = email;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
