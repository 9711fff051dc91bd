/*
 * Checked exception that stops app start-up with a StatusCode. getMessage returns the code's name,
 * plus a space and the tag's text when a tag is set, e.g. "NO_NETWORK".
 */
package tv.accedo.astro.common.error;

public class AppInitException extends Exception {

    public final StatusCode statusCode;
    private Object tag;

    public AppInitException(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getMessage() {
        String superMessage = statusCode.name();
        return tag != null ? superMessage + " " + tag.toString() : superMessage;
    }

    public enum StatusCode {
        MAINTENANCE_MODE,
        FORCED_UPDATE,
        NO_NETWORK,
        JSON_SYNTAX
    }
}
