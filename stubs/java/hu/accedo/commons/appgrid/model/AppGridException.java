// Stand-in for hu.accedo.commons (the maker's library, not served): the error an AppGrid call fails with, named by its status code.
package hu.accedo.commons.appgrid.model;

public class AppGridException extends Exception {

    public enum StatusCode {
        NO_RESPONSE
    }

    public AppGridException(StatusCode statusCode) {
        super(String.valueOf(statusCode));
    }
}
