package tv.accedo.astro.service.Telkomsel;

/**
 * A step of the Telkomsel flow that is not an error (why a user was not validated or logged in),
 * reported to the crash log as a non-fatal so the outcome can be traced.
 */
public class TelkomselDebugException extends Exception {

    public TelkomselDebugException(String message) {
        super(message);
    }
}
