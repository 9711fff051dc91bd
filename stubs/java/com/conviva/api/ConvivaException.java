// Stand-in for the Conviva client API (not served), as TribePlayerFragment and TribePlayerConvivaListener
// call it: the exception every client call may throw.
package com.conviva.api;

public class ConvivaException extends Exception {

    public ConvivaException(String message) {
        super(message);
    }
}
