package tv.accedo.astro.service.Telkomsel;

/**
 * A failure in the Telkomsel flow (header lookup, bundle purchase, auto-login), reported to the
 * crash log as a non-fatal.
 */
public class TelkomselException extends Exception {

    public TelkomselException(String message) {
        super(message);
    }
}
