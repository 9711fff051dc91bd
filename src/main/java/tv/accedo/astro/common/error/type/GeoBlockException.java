/*
 * Unchecked exception carrying only a caller-supplied message, so throwers need not declare it.
 */
package tv.accedo.astro.common.error.type;

public class GeoBlockException extends RuntimeException {

    public GeoBlockException(String message) {
        super(message);
    }
}
