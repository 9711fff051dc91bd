// Stand-in for hu.accedo.commons (the maker's library, not served): the application status AppGrid reports at /status.
package hu.accedo.commons.appgrid.model;

public class ApplicationStatus {

    public enum Status {
        ACTIVE,
        MAINTENANCE
    }

    private final Status status;

    public ApplicationStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
