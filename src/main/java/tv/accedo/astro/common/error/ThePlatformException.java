package tv.accedo.astro.common.error;

import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;

/**
 * An exception specific to theplatform exceptions that come from
 * network requests.
 */
public class ThePlatformException extends Exception {

    /**
     * Null when built from a message or a cause. In that case getResponseCode() returns 0.
     */
    private ThePlatformExceptionResponse exceptionResponse;

    /**
     * Finds the exception in the cause chain. This method will traverse the cause chain until
     * it finds a ThePlatformException.
     *
     * @param ex the exception to parse
     * @return the platform exception that is found. Null if its not found.
     */
    public static ThePlatformException findInCauseChain(Throwable ex) {
        // ex must not be null, since the next step calls getCause() on it. The first match walking
        // outward from ex is returned.
        if (ex instanceof ThePlatformException) {
            return (ThePlatformException) ex;
        }
        if (ex.getCause() != null) {
            return findInCauseChain(ex.getCause());
        }
        return null;
    }

    public ThePlatformException(ThePlatformExceptionResponse response) {
        this.exceptionResponse = response;
    }

    public ThePlatformExceptionResponse getExceptionResponse() {
        return exceptionResponse;
    }

    /**
     * A return of 0 means no response is attached.
     */
    public int getResponseCode() {
        return exceptionResponse == null ? 0 : exceptionResponse.getResponseCode();
    }

    public ThePlatformException(String detailMessage) {
        super(detailMessage);
    }

    public ThePlatformException(Throwable throwable) {
        super(throwable);
    }
}
