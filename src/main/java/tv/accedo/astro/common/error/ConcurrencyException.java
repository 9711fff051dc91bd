/*
 * Checked exception with an optional message and no state of its own.
 */
package tv.accedo.astro.common.error;

public class ConcurrencyException extends Exception {

    public ConcurrencyException() {
        super();
    }

    public ConcurrencyException(String message) {
        super(message);
    }
}
