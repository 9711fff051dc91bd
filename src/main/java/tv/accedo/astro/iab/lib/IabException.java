package tv.accedo.astro.iab.lib;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The result that built this exception; every constructor chains to the one below, so this is
     * always set.
     */
    private IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
  
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
  
    /**
     * The exception message is taken from the result, so it already carries the response
     * description. The cause may be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
  
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
  
    /** Returns the IAB Result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
