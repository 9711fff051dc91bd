/*
 * Unchecked exception that carries only a message string.
 */
package tv.accedo.astro.auth;

public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
