/*
 * Error reply carrying a title, description, exception flag, response code, correlation id and
 * server stack trace. It has no setters or constructor of its own; missing keys leave isException
 * false and responseCode 0.
 */
package tv.accedo.astro.network.responses;

public class ThePlatformExceptionResponse {

    private String title;
    private String description;
    private boolean isException;
    private int responseCode;
    private String correlationId;
    private String serverStackTrace;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isException() {
        return isException;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getServerStackTrace() {
        return serverStackTrace;
    }
}
