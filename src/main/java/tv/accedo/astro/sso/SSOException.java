/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package tv.accedo.astro.sso;

public class SSOException extends RuntimeException {
    public SSOException(String message) {
        super(message);
    }
}
