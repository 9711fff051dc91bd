/*
 * Unchecked exception built from either a message or a wrapped cause, not both.
 */
package tv.accedo.astro.sso;

public class ServerException extends RuntimeException {
    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
